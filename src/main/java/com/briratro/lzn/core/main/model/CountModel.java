/*
 * Serializable value holder pairing two integer counts, shoplists and pushs, with an optional
 * keyword string; plain getters and setters read and replace each field.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class CountModel implements Serializable {

    /**
     * shoplists : 0
     * pushs : 0
     */

    private int shoplists;
    private int pushs;
    private String keyword;

    /**
     * Only the two counts are set here; keyword keeps its default null until setKeyword is called.
     */
    public CountModel(int shoplists, int pushs) {
        this.shoplists = shoplists;
        this.pushs = pushs;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPushs() {
        return pushs;
    }

    public int getShoplists() {
        return shoplists;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPushs(int pushs) {
        this.pushs = pushs;
    }

    public void setShoplists(int shoplists) {
        this.shoplists = shoplists;
    }
}
