/*
 * Serializable pair of a title and a chosen flag; the flag starts false, is written through
 * setIsChosed and read through isChosed.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * 我的优惠券 类型
 */
public class MCouponTypeModel implements Serializable {
    private String title;
    private boolean isChosed;

    public String getTitle() {
        return title;
    }

    public boolean isChosed() {
        return isChosed;
    }

    public void setIsChosed(boolean isChosed) {
        this.isChosed = isChosed;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
