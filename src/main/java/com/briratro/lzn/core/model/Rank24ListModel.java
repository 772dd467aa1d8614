package com.briratro.lzn.core.model;

import java.util.List;

/**
 * 24小时排行 list response: ret and the page of rows. A non-zero ret ends paging.
 */
public class Rank24ListModel<T> {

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
