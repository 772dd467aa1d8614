/*
 * Serializable holder for one shop entry as four strings: an image URL, a mall name, a price and a
 * url, set in the constructor and changeable through setters. The price stays text and is shown as
 * is by ShopListAdapter, which reads the first three fields.
 */
package com.briratro.lzn.core.goods.model;

import java.io.Serializable;

public class ShopModel implements Serializable {
    private String img;
    private String mall;
    private String price;
    private String url;

    public ShopModel(String img, String mall, String price, String url) {
        this.img = img;
        this.mall = mall;
        this.price = price;
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public String getMall() {
        return mall;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
