package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One home campaign entry: the entry image and the topic page it opens.
 */
public class CampaignModel implements Serializable {

    private String imgUrl;
    private String zhuanTiUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getZhuanTiUrl() {
        return zhuanTiUrl;
    }
}
