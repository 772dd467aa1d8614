/*
 * Wraps a list of SqtResultModel entries in data, together with the status fields ret and mes, a
 * total count, a way string and the forward and back long values. Every field is only stored and
 * returned. Nothing here checks that total matches the size of the list.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;
import java.util.List;

public class SqtHistoryResultModel implements Serializable {
    private String mes, way;
    private long forward, back;
    private int total, ret;
    /**
     * Stays null until setData is called. The list is kept by reference, so later changes made by
     * the caller show through getData.
     */
    private List<SqtResultModel> data;

    public long getBack() {
        return back;
    }

    public List<SqtResultModel> getData() {
        return data;
    }

    public long getForward() {
        return forward;
    }

    public String getMes() {
        return mes;
    }

    public int getRet() {
        return ret;
    }

    public int getTotal() {
        return total;
    }

    public String getWay() {
        return way;
    }

    public void setBack(long back) {
        this.back = back;
    }

    public void setData(List<SqtResultModel> data) {
        this.data = data;
    }

    public void setForward(long forward) {
        this.forward = forward;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
