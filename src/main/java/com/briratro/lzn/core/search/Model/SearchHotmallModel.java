/*
 * Carries an image string, a name and an integer mall id in a serializable value object. The
 * accessors store and return each field unchanged, and mallid stays 0 until it is set.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;

public class SearchHotmallModel implements Serializable{
    private String img, name;
    private int mallid;


    public String getImg() {
        return img;
    }

    public int getMallid() {
        return mallid;
    }

    public String getName() {
        return name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMallid(int mallid) {
        this.mallid = mallid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
