/*
 * Holds an update's url, title and con strings as a Serializable bean. No constructor is declared,
 * so all three stay null until their setters run.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class UpdateModel implements Serializable {

    private String url;
    private String title;
    private String con;

    public String getCon() {
        return con;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
