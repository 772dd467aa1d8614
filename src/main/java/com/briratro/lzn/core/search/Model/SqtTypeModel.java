/*
 * Supplies a fixed set of six category entries for display. Each entry is an Item that pairs a
 * title, a subtitle and a drawable resource id. getData rebuilds the list on every call, so
 * callers get independent lists and may change them freely.
 */
package com.briratro.lzn.core.search.Model;

import com.briratro.lzn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SqtTypeModel implements Serializable {
    public static class Item implements Serializable {
        private String title, subTitle;
        private int drawableId;

        public Item(String title, String subTitle, int drawableId) {
            this.title = title;
            this.subTitle = subTitle;
            this.drawableId = drawableId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


    /**
     * Builds the list from three parallel arrays, where element i of each array forms item i. The
     * loop is bounded only by titles.length. A shorter subTitles or drawableIds array would throw
     * ArrayIndexOutOfBoundsException, and a longer one would have its extra entries ignored.
     */
    public static List<Item> getData() {
        String[] titles = {"家居日用", "美妆个护", "食品酒水", "母婴玩具", "数码家电", "鞋包服饰"};
        String[] subTitles = {"会囤会生活", "冻龄美少女", "不吃会狗带", "花少钱养好娃", "简化你的生活", "潮人靠搭配"};
        int[] drawableIds = {R.drawable.qjt_type1, R.drawable.qjt_type2, R.drawable.qjt_type3,
                R.drawable.qjt_type4, R.drawable.qjt_type5, R.drawable.qjt_type6};

        List<Item> list = new ArrayList<Item>();
        for (int i = 0; i < titles.length; i++) {
            list.add(new Item(titles[i], subTitles[i], drawableIds[i]));
        }

        return list;
    }
}
