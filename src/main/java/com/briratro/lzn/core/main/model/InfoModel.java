/*
 * Serializable pair of strings, adimg and adurl, with no constructor arguments, so both stay null
 * until their setters run.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class InfoModel implements Serializable {

    private String adimg;
    private String adurl;

    public String getAdimg() {
        return adimg;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }
}
