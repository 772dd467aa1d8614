/*
 * Holds the data for one list entry as a mutable bean. It has text fields for images, two titles,
 * mall, time, sharing and content, plus int counters, a set of boolean flags and a list of
 * ShaidanBean items. An instance is built with one of the two constructors, filled with setters,
 * and read back through getters that return the stored values unchanged. Because the class is
 * Serializable, the shaidan list is written along with it, which ShaidanBean supports by also
 * implementing Serializable.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

/**
 * The serial version is computed from the class structure. Adding, removing or retyping any field
 * makes instances serialized before the change fail to deserialize.
 */
public class PickModel implements Serializable {

    /**
     * id is a String here, while Rank24Model uses an int id, so code that copies between the two
     * must convert the value.
     */
    private String id;
    // 图片
    private String pic;
    // 第一个标题
    private String title;
    // 第二个标题
    private String title1;
    // 渠道
    private String mall;
    // 时间
    private String time;
    /**
     * read and review are plain ints with no bounds check, so negative values are stored as given.
     */
    private int read;
    private int review;
    private boolean hasRead;

    private int mallid;
    // 状态
    private boolean expired = false;
    private boolean shenjia = false;
    private boolean baicai = false;
    private boolean quanqiugou = false;
    private boolean miaosha = false;
    private boolean zhuanxiang = false;
    private boolean shoumanwu = false;

    private String sharedesc;
    private String sharetitle;

    /**
     * channel starts at 0, which is also the int default, so an unset channel and an explicit 0
     * look the same.
     */
    private int channel = 0;
    /**
     * quantity is held as a String rather than a number, and no conversion happens in this class.
     */
    private String quantity;
    private String comment;

    private String content;
    private String remark;
    private String img;

    private String url;
    private String shareimg;
    private String sharelink;
    private String tag;
    private String tbid;
    private String contenthtml;
    /**
     * shaidan is null until setShaidan is called, so callers of getShaidan must handle null.
     */
    private List<ShaidanBean> shaidan;

    /**
     * Both dimensions are 0 until set, so a ratio computed from them divides by zero while they
     * are unset.
     */
    private int shaidanImageWidth;
    private int shaidanImageHeight;

    /**
     * itemViewType and type are separate ints that both default to 0, and setting one never
     * changes the other.
     */
    private int itemViewType;
    private int type;

    private int position;

    /**
     * issticky starts false and is read through issticky() rather than a get or is prefix.
     */
    private boolean issticky = false;

    /**
     * Only id is set, so every other field keeps its default of null, 0 or false until a setter
     * runs.
     */
    public PickModel(String id) {
        this.id = id;
    }

    /**
     * Sets exactly these eight fields; url, the flags, shaidan and the rest stay at their
     * defaults. Example: new PickModel("1", p, t, t1, m, tm, 5, 2) gives getRead() == 5,
     * getReview() == 2 and getUrl() == null.
     */
    public PickModel(String id, String pic, String title, String title1,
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

    public int getChannel() {
        return channel;
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getContenthtml() {
        return contenthtml;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getItemViewType() {
        return itemViewType;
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

    public int getPosition() {
        return position;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getRead() {
        return read;
    }

    public String getRemark() {
        return remark;
    }

    public int getReview() {
        return review;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference show up in
     * this model.
     */
    public List<ShaidanBean> getShaidan() {
        return shaidan;
    }

    public int getShaidanImageHeight() {
        return shaidanImageHeight;
    }

    public int getShaidanImageWidth() {
        return shaidanImageWidth;
    }

    public String getSharedesc() {
        return sharedesc;
    }

    public String getShareimg() {
        return shareimg;
    }

    public String getSharelink() {
        return sharelink;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public String getTag() {
        return tag;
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

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasRead() {
        return hasRead;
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

    public boolean issticky() {
        return issticky;
    }

    public void setBaicai(boolean baicai) {
        this.baicai = baicai;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContenthtml(String contenthtml) {
        this.contenthtml = contenthtml;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIssticky(boolean issticky) {
        this.issticky = issticky;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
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

    public void setPosition(int position) {
        this.position = position;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReview(int review) {
        this.review = review;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list are
     * visible through getShaidan, and passing null clears it.
     */
    public void setShaidan(List<ShaidanBean> shaidan) {
        this.shaidan = shaidan;
    }

    public void setShaidanImageHeight(int shaidanImageHeight) {
        this.shaidanImageHeight = shaidanImageHeight;
    }

    public void setShaidanImageWidth(int shaidanImageWidth) {
        this.shaidanImageWidth = shaidanImageWidth;
    }

    public void setSharedesc(String sharedesc) {
        this.sharedesc = sharedesc;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public void setShenjia(boolean shenjia) {
        this.shenjia = shenjia;
    }

    public void setShoumanwu(boolean shoumanwu) {
        this.shoumanwu = shoumanwu;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZhuanxiang(boolean zhuanxiang) {
        this.zhuanxiang = zhuanxiang;
    }

}
