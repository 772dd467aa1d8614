package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * Main bar icon resources: url of the icon package, its version, whether to show the downloaded
 * icons, and the tab to open (target).
 */
public class BarResModel implements Serializable {

    private String target;
    private int version;
    private String url;
    private boolean isshow;

    public String getTarget() {
        return target;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isshow() {
        return isshow;
    }
}
