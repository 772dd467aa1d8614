package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One home headline: label, text and the link it opens.
 */
public class ToutiaoModel implements Serializable {

    private String label;
    private String title;
    private String url;

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
