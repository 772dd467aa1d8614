package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One deal news ("broke") item: the poster's name and avatar, the product image, title and price
 * line, mall and time.
 */
public class NewsModel implements Serializable {

    private int id;
    private String userpic;
    private String name;
    private String pic;
    private String title;
    /**
     * Second line, the price text.
     */
    private String title1;
    private String mall;
    private String time;
    /**
     * Not sent by the server; set from the local read cache.
     */
    private boolean hasRead;

    public int getId() {
        return id;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle1() {
        return title1;
    }

    public String getMall() {
        return mall;
    }

    public String getTime() {
        return time;
    }

    public boolean hasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
