package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * The campaign page shown over home: its url and image.
 */
public class HomeCampaingModel implements Serializable {

    private String url;
    private String img;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
