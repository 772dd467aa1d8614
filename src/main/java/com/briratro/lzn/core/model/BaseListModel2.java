package com.briratro.lzn.core.model;

import java.util.List;

/**
 * List response of the page-numbered coupon search (sqt): ret and a plain list, no cursors.
 */
public class BaseListModel2<T> {

    /**
     * ret : 0
     * data : [...]
     */

    private int ret;
    /**
     * Null when the server sends no list.
     */
    private List<T> data;

    public int getRet() {
        return ret;
    }

    public List<T> getData() {
        return data;
    }
}
