/*
 * Serializable response holder for a list of home entries: top-level fields ret, mes, tags, way,
 * total, back and forward accompany a data list of DataBean items, and each DataBean may carry its
 * own list of Shop items. Data flows from the outer model to DataBean to Shop through the getters;
 * no method computes anything. Both nested classes are static and Serializable, so they can be
 * built without an outer instance and serialized along with the outer model when the lists used
 * are serializable.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

public class HomeModel implements Serializable {

    /**
     * ret : 0
     * mes :
     * status : 6000
     * tags : h13003,h13000,978,978,3287,gz,978_gz,3287_gz,tj,v42,z2-test1,pro
     * way : url
     * total : 83
     * back : 0
     * forward : 1
     */

    private int ret;
    private String mes;
    private String tags;
    private String way;
    /**
     * total, back and forward are plain ints that default to 0 when never set; nothing here checks
     * them against the size of data.
     */
    private int total;
    private int back;
    private int forward;
    /**
     * Null until setData is called; getData returns this same list reference.
     */
    private List<DataBean> data;

    public int getBack() {
        return back;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getForward() {
        return forward;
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setForward(int forward) {
        this.forward = forward;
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
     * Sub-item of a DataBean, holding two title lines and an image string, all null until set.
     */
    public static class Shop implements Serializable {
        /**
         * title1 : 视频本
         * title2 : 可练专业字体解说
         */

        private String title1;
        private String title2;
        private String img;

        public String getImg() {
            return img;
        }

        public String getTitle1() {
            return title1;
        }

        public String getTitle2() {
            return title2;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle1(String title1) {
            this.title1 = title1;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }
    }

    /**
     * One entry of the data list. type, flag and sid are kept as strings even where the sample
     * values above are numeric, and status is the only int field.
     */
    public static class DataBean implements Serializable {
        /**
         * type : 1
         * status : 6000
         * title : 勿忘上线提醒功能 每天8点快递安排！永久有效~
         * title2 : 多“照”照一照这个 有意外的惊喜
         * remark : 12:20更新
         * price : 519
         * price2 : 1399
         * flag : 2
         * sid : 0
         * tag : hot
         */

        private String type;
        /**
         * Does not appear in the sample fields above and starts false; it is written through
         * setHasRead and read through isHasRead.
         */
        private boolean hasRead;
        private int status;
        private String title;
        private String img;
        private String title2;
        private String remark;
        private String remark2;
        private String url;
        /**
         * Kept as text, so a value such as 519 arrives as the string "519" and any arithmetic
         * needs parsing first, for example with Integer.parseInt.
         */
        private String price;
        private String price2;
        private String flag;
        private String sid;
        private String tag;
        /**
         * Null until setShops; its items are the static Shop class above.
         */
        private List<Shop> shops;

        public String getFlag() {
            return flag;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice2() {
            return price2;
        }

        public String getRemark() {
            return remark;
        }

        public String getRemark2() {
            return remark2;
        }

        /**
         * Returns the stored list directly, so a caller may get null and must check before
         * iterating.
         */
        public List<Shop> getShops() {
            return shops;
        }

        public String getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle2() {
            return title2;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHasRead() {
            return hasRead;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setHasRead(boolean hasRead) {
            this.hasRead = hasRead;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPrice2(String price2) {
            this.price2 = price2;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setRemark2(String remark2) {
            this.remark2 = remark2;
        }

        public void setShops(List<Shop> shops) {
            this.shops = shops;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
