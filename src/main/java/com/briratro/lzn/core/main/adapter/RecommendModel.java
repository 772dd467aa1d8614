/*
 * Serializable data holder for a recommendation response. It keeps a list of PickModel items in
 * data, the counters total, forward and back, the strings way, tags and mes, and a ret code. It
 * has only plain getters and setters, with no validation and no defaults beyond Java's zero and
 * null.
 */
package com.briratro.lzn.core.main.adapter;

import com.briratro.lzn.core.main.model.PickModel;

import java.io.Serializable;
import java.util.List;

public class RecommendModel implements Serializable {

    private int total;
    private String way;
    private String tags;
    private int forward;
    private int back;
    private int ret;
    private String mes;
    /**
     * Stays null until setData is called, since nothing here initialises it.
     */
    private List<PickModel> data;

    public int getTotal() {
        return total;
    }

    public String getWay() {
        return way;
    }

    public String getTags() {
        return tags;
    }

    public int getForward() {
        return forward;
    }

    public int getBack() {
        return back;
    }

    public int getRet() {
        return ret;
    }

    public String getMes() {
        return mes;
    }

    public List<PickModel> getData() {
        return data;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setBack(int back) {
        this.back = back;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setData(List<PickModel> data) {
        this.data = data;
    }
}
