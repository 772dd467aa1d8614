package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One home banner: the image and the link it opens.
 */
public class BannerModel implements Serializable {

    private String imgUrl;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
