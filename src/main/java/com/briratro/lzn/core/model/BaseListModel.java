package com.briratro.lzn.core.model;

import java.util.List;

/**
 * Paged list response. back and forward are the cursors a list sends back with way "back" (reload)
 * or "forward" (next page); totalpage is the page count of page-based lists; review is the comment
 * count that comment lists carry with their page.
 */
public class BaseListModel<T> {

    /**
     * ret : 0
     * mes :
     * back : 0
     * forward : 1
     * totalpage : 3
     * data : [...]
     */

    private int ret;
    private String mes;
    private int status;
    private int back;
    private int forward;
    private int page;
    private int pagesize;
    private int totalpage;
    private int review;
    /**
     * Null when the server sends no list, so check it before iterating.
     */
    private List<T> data;

    /**
     * total is not kept here: subclasses that need it (MCouponListModel) declare their own total
     * field, and Gson rejects a class whose hierarchy declares two fields of one JSON name.
     */
    public BaseListModel(int ret, int back, int forward, int total, String mes, int status, List<T> data) {
        this.ret = ret;
        this.back = back;
        this.forward = forward;
        this.mes = mes;
        this.status = status;
        this.data = data;
    }

    public BaseListModel(int ret, int back, int forward, int total, int page, int pagesize, int status, String mes, List<T> data) {
        this.ret = ret;
        this.back = back;
        this.forward = forward;
        this.page = page;
        this.pagesize = pagesize;
        this.status = status;
        this.mes = mes;
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public String getMes() {
        return mes;
    }

    public int getBack() {
        return back;
    }

    public int getForward() {
        return forward;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public int getReview() {
        return review;
    }

    public List<T> getData() {
        return data;
    }
}
