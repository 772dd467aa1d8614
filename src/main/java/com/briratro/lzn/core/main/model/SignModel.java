/*
 * Holds signnum and signday, which the constructor sets, and gold, which stays 0 until setGold is
 * called. All three are ints with no range checks.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class SignModel implements Serializable {

    private int signnum;
    private int signday;
    private int gold;

    public SignModel(int signnum, int signday) {
	this.signnum = signnum;
	this.signday = signday;
    }

    public int getGold() {
        return gold;
    }

    public int getSignday() {
        return signday;
    }

    public int getSignnum() {
        return signnum;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setSignday(int signday) {
        this.signday = signday;
    }

    public void setSignnum(int signnum) {
        this.signnum = signnum;
    }
}
