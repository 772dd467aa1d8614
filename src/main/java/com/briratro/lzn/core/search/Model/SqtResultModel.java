/*
 * Describes one product row that SqtResultAdapter and SqtRemoteHistoryAdapter render: title,
 * image, price, quota, url and a data string, plus volume, discount and usertype numbers. The
 * class only holds values, and the adapters decide how each one is displayed.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;

public class SqtResultModel implements Serializable {
    private String title;
    private String keyword;
    /**
     * Inserted as it stands between the fixed prefix and suffix of the left-bottom label text in
     * both adapters.
     */
    private String quota;
    private String img;
    private String numiid;
    private String url;
    /**
     * SqtRemoteHistoryAdapter shows this as a group header text. It shows a header only when the
     * value is non-empty and differs from the value of the previous item.
     */
    private String data;
    /**
     * Kept as a string and appended as it stands after whatever setPriceText wrote, so no number
     * formatting happens on it.
     */
    private String price;
    /**
     * Passed as the single argument of the sqt_volume format string for the right-bottom label.
     */
    private int volume ;
    private double discount;
    /**
     * The adapters compare this only with 1, which selects the tm icon with red badge styling. Any
     * other value, including the default 0, selects the tb icon with orange styling.
     */
    private int usertype ;


    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getQuota() {
        return quota;
    }

    public String getImg() {
        return img;
    }

    public String getNumiid() {
        return numiid;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public double getDiscount() {
        return discount;
    }

    public int getUsertype() {
        return usertype;
    }

    public int getVolume() {
        return volume;
    }

    public String getPrice() {
        return price;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNumiid(String numiid) {
        this.numiid = numiid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
