/*
 * Pairs a list of keyword strings in data with the ret and mes fields in a serializable holder.
 * data is null until setData stores a list, and that list is kept by reference, not copied.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;
import java.util.List;

public class SqtHotKeyModel implements Serializable {
    private String mes;
    private int ret;
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public String getMes() {
        return mes;
    }

    public int getRet() {
        return ret;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
