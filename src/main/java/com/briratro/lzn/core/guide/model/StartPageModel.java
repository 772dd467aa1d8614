/*
 * Serializable bean holding an image string and an integer version, with plain getters and setters
 * that store values unchecked.
 */
package com.briratro.lzn.core.guide.model;

import java.io.Serializable;

public class StartPageModel implements Serializable{
    private String img;

    private int version;

    public String getImg() {
        return img;
    }

    public int getVersion() {
        return version;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
