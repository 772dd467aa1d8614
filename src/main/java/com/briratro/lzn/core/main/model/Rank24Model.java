/*
 * Holds one entry of a ranking list as a mutable Serializable bean: an int id, image and two
 * titles, mall and time strings, read and review counts, a mall id, boolean flags and three more
 * strings. Its field names match a subset of PickModel's, but id is an int here. The two classes
 * share no code, so a field added to one does not appear in the other.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * 24小时排行数据
 * 
 */
public class Rank24Model implements Serializable {

    /**
     * An int id limits values to the 32-bit signed range, so a String id from PickModel must be
     * parsed before it is used here.
     */
    private int id;
    private String pic;
    private String title;
    private String title1;
    private String mall;
    private String time;
    private int read;
    private int review;

    private int mallid;
    /**
     * Each flag is explicitly false, matching the boolean default, and neither constructor changes
     * it.
     */
    private boolean expired = false;
    private boolean shenjia = false;
    private boolean baicai = false;
    private boolean quanqiugou = false;
    private boolean miaosha = false;
    private boolean zhuanxiang = false;
    private boolean shoumanwu = false;

    /**
     * These three strings stay null after either constructor until their setters are called.
     */
    private String quantity;
    private String comment;
    private String tbid;

    /**
     * Only id is set, so every other field keeps its default of null, 0 or false.
     */
    public Rank24Model(int id) {
	this.id = id;
    }

    /**
     * Takes the same eight values in the same order as PickModel's matching constructor, except
     * that id is an int. Example: new Rank24Model(7, p, t, t1, m, tm, 40, 3) gives getId() == 7,
     * getRead() == 40 and getTbid() == null.
     */
    public Rank24Model(int id, String pic, String title, String title1,
	 String mall, String time, int read, int review) {
	this.id = id;
	this.pic = pic;
	this.title = title;
	this.title1 = title1;
	this.mall = mall;
	this.time = time;
	this.read = read;
	this.review = review;
    }

    public String getComment() {
        return comment;
    }

    public int getId() {
        return id;
    }

    public String getMall() {
        return mall;
    }

    public int getMallid() {
        return mallid;
    }

    public String getPic() {
        return pic;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getRead() {
        return read;
    }

    public int getReview() {
        return review;
    }

    public String getTbid() {
        return tbid;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle1() {
        return title1;
    }

    public boolean isBaicai() {
        return baicai;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isMiaosha() {
        return miaosha;
    }

    public boolean isQuanqiugou() {
        return quanqiugou;
    }

    public boolean isShenjia() {
        return shenjia;
    }

    public boolean isShoumanwu() {
        return shoumanwu;
    }

    public boolean isZhuanxiang() {
        return zhuanxiang;
    }

    public void setBaicai(boolean baicai) {
        this.baicai = baicai;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public void setMallid(int mallid) {
        this.mallid = mallid;
    }

    public void setMiaosha(boolean miaosha) {
        this.miaosha = miaosha;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setQuanqiugou(boolean quanqiugou) {
        this.quanqiugou = quanqiugou;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setShenjia(boolean shenjia) {
        this.shenjia = shenjia;
    }

    public void setShoumanwu(boolean shoumanwu) {
        this.shoumanwu = shoumanwu;
    }

    public void setTbid(String tbid) {
        this.tbid = tbid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public void setZhuanxiang(boolean zhuanxiang) {
        this.zhuanxiang = zhuanxiang;
    }

}
