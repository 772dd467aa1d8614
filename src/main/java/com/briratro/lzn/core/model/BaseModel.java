package com.briratro.lzn.core.model;

/**
 * Common response envelope: ret (0 means success), mes (message for the user) and data, whose
 * type is the T of the TypeToken the request was built with. Used raw (BaseModel.class) when only
 * ret and mes matter.
 */
public class BaseModel<T> {

    /**
     * ret : 0
     * mes :
     * data : {...}
     */

    private int ret;
    private String mes;
    /**
     * Null when the server sends no data; GsonRequest also turns "data":"" and "data":{} into null.
     */
    private T data;

    public BaseModel(int ret, String mes, T data) {
        this.ret = ret;
        this.mes = mes;
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public String getMes() {
        return mes;
    }

    public T getData() {
        return data;
    }
}
