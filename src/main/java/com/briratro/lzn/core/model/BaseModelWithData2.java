package com.briratro.lzn.core.model;

/**
 * Response with a second payload under data2 (e.g. the start page in data and the patch
 * description in data2). GsonRequest and GsonTypeRequest turn an empty data2 into null.
 */
public class BaseModelWithData2<T, V> {

    /**
     * ret : 0
     * data : {...}
     * data2 : {...}
     */

    private int ret;
    private T data;
    private V data2;

    public int getRet() {
        return ret;
    }

    public T getData() {
        return data;
    }
}
