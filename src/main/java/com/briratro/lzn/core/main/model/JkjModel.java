/*
 * Serializable response holder shaped like a paged list: ret, mes, tags, way, total, back and
 * forward plus the forwardstr and backstr strings sit beside a data list of DataBean items. Only
 * getters and setters exist, so each value is exactly what was last stored, and unset strings and
 * the list stay null.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

public class JkjModel implements Serializable {

    /**
     * ret : 0
     * mes :
     * status : 6000
     * tags : gz,978,gz_shijian,gz_shijian,3287_gz,tj,v43,2018new
     * way : url
     * total : 43
     * back : 0
     * forward : 1
     * forwardstr : 3287_gz
     * backstr : dianpu
     */

    private int ret;
    private String mes;
    private String tags;
    private String way;
    private int total;
    private int back;
    private int forward;
    /**
     * String companions to the int forward and back fields; nothing here keeps the strings in step
     * with the ints, and each is set on its own.
     */
    private String forwardstr;
    private String backstr;
    /**
     * Null until setData; getData hands back this same list.
     */
    private List<DataBean> data;

    public int getBack() {
        return back;
    }

    public String getBackstr() {
        return backstr;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getForward() {
        return forward;
    }

    public String getForwardstr() {
        return forwardstr;
    }

    public String getMes() {
        return mes;
    }

    public int getRet() {
        return ret;
    }

    public String getTags() {
        return tags;
    }

    public int getTotal() {
        return total;
    }

    public String getWay() {
        return way;
    }

    public void setBack(int back) {
        this.back = back;
    }

    public void setBackstr(String backstr) {
        this.backstr = backstr;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setForwardstr(String forwardstr) {
        this.forwardstr = forwardstr;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Static and Serializable, so items can be created on their own and serialized with the outer
     * list. price, p1, p2 and sales are all text, so a price such as 138 is held as "138".
     */
    public static class DataBean implements Serializable{
        /**
         * id : 43
         * sales : 本店月销量:2登录
         * shoptype : android
         * tag : new
         * price : 138
         * p2 : no
         */

        private int id;
        /**
         * title, url and img are absent from the sample above but are filled through their setters
         * like the rest.
         */
        private String title;
        private String url;
        private String sales;
        private String shoptype;
        private String tag;
        private String price;
        /**
         * p1 and p2 are kept and returned unchanged; no method here interprets them, and the
         * sample shows p2 holding "no".
         */
        private String p1;
        private String p2;
        private String img;

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getP1() {
            return p1;
        }

        public String getP2() {
            return p2;
        }

        public String getPrice() {
            return price;
        }

        public String getSales() {
            return sales;
        }

        public String getShoptype() {
            return shoptype;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Unlike HomeModel.DataBean, which has no id, this id is an int, so it defaults to 0 when
         * unset.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setP1(String p1) {
            this.p1 = p1;
        }

        public void setP2(String p2) {
            this.p2 = p2;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public void setShoptype(String shoptype) {
            this.shoptype = shoptype;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
