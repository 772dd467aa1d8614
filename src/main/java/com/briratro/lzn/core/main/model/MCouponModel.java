package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One coupon product of the miaoquan lists.
 */
public class MCouponModel implements Serializable {

    private int id;
    private String img;
    private String imglink;
    private String title;
    /**
     * Price after the coupon, shown after a yen sign.
     */
    private String price;
    /**
     * Coupon face value, shown as value + "券".
     */
    private String value;
    /**
     * Receive text, e.g. "已有12人领".
     */
    private String receive;
    /**
     * 0 valid, 1 sold out, 2 price raised.
     */
    private int status;
    /**
     * Link that claims the coupon.
     */
    private String ticket;
    /**
     * Link that buys the product.
     */
    private String url;
    /**
     * Comma-separated tags; only the first counts, e.g. "今日热卖" or "今日上新".
     */
    private String tag;
    /**
     * Not sent by the server; set from the local read cache.
     */
    private boolean hasRead;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImglink() {
        return imglink;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getValue() {
        return value;
    }

    public String getReceive() {
        return receive;
    }

    public int getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public boolean hasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
