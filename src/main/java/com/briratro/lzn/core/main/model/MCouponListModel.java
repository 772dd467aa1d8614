/*
 * Generic list model that passes its arguments up to BaseListModel, keeps its own copy of total,
 * and adds a second list, data2, read and written only through its own getter and setter.
 */
package com.briratro.lzn.core.main.model;

import com.briratro.lzn.core.model.BaseListModel;

import java.util.List;

/**
 * 我的优惠券 列表，另有 data2 字段
 */
public class MCouponListModel<T> extends BaseListModel<T>{

    private int total;
    private List<T> data2;

    /**
     * Both constructors forward to BaseListModel and keep total; data2 is never filled here.
     */
    public MCouponListModel(int ret, int back, int forward, int total, String mes, int status, List<T> data) {
        super(ret, back, forward, total, mes, status, data);
        this.total = total;
    }

    /**
     * Takes status before mes, the reverse of the first constructor's order, so arguments must be
     * placed by position with care.
     */
    public MCouponListModel(int ret, int back, int forward, int total, int page, int pagesize, int status, String mes, List<T> data) {
        super(ret, back, forward, total, page, pagesize, status, mes, data);
        this.total = total;
    }


    public List<T> getData2() {
        return data2;
    }

    public int getTotal() {
        return total;
    }

    public void setData2(List<T> data2) {
        this.data2 = data2;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
