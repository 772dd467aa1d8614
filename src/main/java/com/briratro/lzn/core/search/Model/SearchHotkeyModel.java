/*
 * Holds one hot search keyword and a color string in a serializable object. The accessors store
 * and return the fields without any checks.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;

public class SearchHotkeyModel implements Serializable {
    private String color, key;

    public String getColor() {
        return color;
    }

    public String getKey() {
        return key;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
