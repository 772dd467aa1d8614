/*
 * Serializable bean carrying four values that are set and read through plain accessors, with no
 * validation or derived state.
 */
package com.briratro.lzn.core.html.model;

import java.io.Serializable;

public class RetroactiveModel implements Serializable {

    private String date;
    private String days;
    private String mes;
    /**
     * A primitive, so it reads 0 until set, while the three strings read null.
     */
    private int retroactive;

    public String getDate() {
        return date;
    }

    public String getDays() {
        return days;
    }

    public String getMes() {
        return mes;
    }

    public int getRetroactive() {
        return retroactive;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setRetroactive(int retroactive) {
        this.retroactive = retroactive;
    }
}
