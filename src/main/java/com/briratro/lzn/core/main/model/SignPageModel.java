/*
 * Holds the data for a sign page as a mutable Serializable bean: jinbi, jifen and signdays counts,
 * several text and image strings, and the retroactive int. No constructor is declared, so
 * instances come from the implicit no-argument constructor. Every string starts null and every int
 * starts 0, and the fields are filled only through setters.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class SignPageModel implements Serializable {

    /**
     * jinbi and jifen are separate counters, and setting one never changes the other.
     */
    private int jinbi;
    private int jifen;
    private String desc;
    private String libao;
    private String picurl;
    private String pic;
    /**
     * Both links are stored as given, with no format check.
     */
    private String targeturl;
    private String signmess;
    private int signdays;
    /**
     * signlog is kept as one string, and any structure inside it is not parsed here, nor checked
     * against signdays.
     */
    private String signlog;
    private int retroactive;// 是否可以补签

    public String getDesc() {
        return desc;
    }

    public int getJifen() {
        return jifen;
    }

    public int getJinbi() {
        return jinbi;
    }

    public String getLibao() {
        return libao;
    }

    public String getPic() {
        return pic;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getRetroactive() {
        return retroactive;
    }

    public int getSigndays() {
        return signdays;
    }

    public String getSignlog() {
        return signlog;
    }

    public String getSignmess() {
        return signmess;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public void setJinbi(int jinbi) {
        this.jinbi = jinbi;
    }

    public void setLibao(String libao) {
        this.libao = libao;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setRetroactive(int retroactive) {
        this.retroactive = retroactive;
    }

    public void setSigndays(int signdays) {
        this.signdays = signdays;
    }

    public void setSignlog(String signlog) {
        this.signlog = signlog;
    }

    public void setSignmess(String signmess) {
        this.signmess = signmess;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }
}
