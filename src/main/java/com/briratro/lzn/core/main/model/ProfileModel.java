/*
 * Carries a user's profile data as a mutable Serializable bean: an ad link and image, identity and
 * contact strings, int counters and boolean settings. The constructor fills only sign, jifen, lzb
 * and grade. Every other field stays null, 0 or false until its setter runs, and getters return
 * the stored values as they are.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * Default Java serialization writes every field here, and changing the field set changes the
 * computed serial version, which breaks reading older serialized copies.
 */
public class ProfileModel implements Serializable {

    private String adurl;
    private String adimg;

    private String name;
    private String city;
    private String address;
    private String pic;
    private String phone;
    private String sign;

    /**
     * unreadNum starts at 0, and setUnreadNum replaces the whole count rather than adding to it.
     */
    private int unreadNum;
    private boolean isshare;// 分享链接是否点亮

    private int jifen;
    private int grade;
    private int retroactive;// 是否可以补签
    private int lzb;

    private boolean remindsign;// 是否取消签到弹框

    /**
     * These flags have no initializer, so each reads false until its setter is called.
     */
    private boolean god;
    private boolean ispack;
    private boolean quiet;// 免打扰
    private boolean ispwd;
    private boolean platform;// 是否接收平台信息

    /**
     * The arguments come in the order sign, jifen, lzb, grade, which differs from the field order,
     * so swapping lzb and grade still compiles. Example: new ProfileModel("s", 10, 3, 2) gives
     * getJifen() == 10, getLzb() == 3 and getGrade() == 2.
     */
    public ProfileModel(String sign, int jifen, int lzb, int grade) {
	this.sign = sign;
	this.jifen = jifen;
	this.lzb = lzb;
	this.grade = grade;
    }

    public String getAddress() {
        return address;
    }

    public String getAdimg() {
        return adimg;
    }

    public String getAdurl() {
        return adurl;
    }

    public String getCity() {
        return city;
    }

    public int getGrade() {
        return grade;
    }

    public int getJifen() {
        return jifen;
    }

    public int getLzb() {
        return lzb;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public int getRetroactive() {
        return retroactive;
    }

    public String getSign() {
        return sign;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public boolean isGod() {
        return god;
    }

    public boolean isPlatform() {
        return platform;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public boolean isRemindsign() {
        return remindsign;
    }

    public boolean ispack() {
        return ispack;
    }

    public boolean ispwd() {
        return ispwd;
    }

    public boolean isshare() {
        return isshare;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGod(boolean god) {
        this.god = god;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIspack(boolean ispack) {
        this.ispack = ispack;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    public void setIsshare(boolean isshare) {
        this.isshare = isshare;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public void setLzb(int lzb) {
        this.lzb = lzb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPlatform(boolean platform) {
        this.platform = platform;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setRemindsign(boolean remindsign) {
        this.remindsign = remindsign;
    }

    public void setRetroactive(int retroactive) {
        this.retroactive = retroactive;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
