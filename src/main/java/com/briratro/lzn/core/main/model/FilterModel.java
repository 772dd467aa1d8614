/*
 * Serializable filter entry whose id, href, name and selected state all come from the constructor;
 * the name is read and written through getTheName and setTheName rather than the usual accessor
 * names.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One filter entry with id, href and name. The selected flag starts as the constructor is given.
 */
public class FilterModel implements Serializable{

    /**
     * id : 5
     * name : 礼物
     */

    private String id;
    private String name;
    /**
     * The true initialiser is overwritten by the constructor, so selected always ends up as the
     * value passed in.
     */
    private boolean selected = true ;
    private String href ;

    public FilterModel(String id, String href , String name,boolean selected) {
        this.id = id;
        this.href = href ;
        this.name = name;
        this.selected = selected ;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }

    public String getTheName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTheName(String name) {
        this.name = name;
    }
}
