/*
 * Serializable holder for a list of items, each a pair of string fields, index and itemid, that
 * Gson can turn into a JSON array.
 */
package com.briratro.lzn.support.statistics;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class StatItems implements Serializable {

    private List<Item> list;


    public List<Item> getList() {
        return list;
    }


    /**
     * list转json串
     */
    public String list2JsonString() {
        // Gson uses the field names index and itemid as JSON keys, and a null list becomes the
        // text null.
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return json;
    }



    /**
     * Item must be Serializable for a StatItems holding items to serialize.
     */
    public static class Item implements Serializable {
        private String index;

        private String itemid;

        public String getIndex() {
            return index;
        }

        public String getItemid() {
            return itemid;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "index='" + index + '\'' +
                    ", itemid='" + itemid + '\'' +
                    '}';
        }
    }

    public void setList(List<Item> list) {
        this.list = list;
    }
}
