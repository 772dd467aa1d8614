package com.briratro.lzn.core.model;

/**
 * Response with two payloads: data (e.g. the home campaign) and dataver (e.g. the version update).
 */
public class BaseModel2<T, V> {

    /**
     * ret : 0
     * mes :
     * data : {...}
     * dataver : {...}
     */

    private int ret;
    private String mes;
    private T data;
    private V dataver;

    public int getRet() {
        return ret;
    }

    public String getMes() {
        return mes;
    }

    public T getData() {
        return data;
    }

    public V getDataver() {
        return dataver;
    }
}
