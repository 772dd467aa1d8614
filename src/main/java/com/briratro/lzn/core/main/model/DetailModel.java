/*
 * Serializable holder for one detail-page record: identity, titles, picture, mall and link come
 * from the constructor, while share texts, counters, the content list, flags and comment are
 * filled later through setters. No method derives or checks a value; each getter returns its field
 * as last stored, so callers must expect null strings and a null content list for anything not yet
 * set.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

public class DetailModel implements Serializable {

    private int id ;
    //店铺链接
    private String url;
    //详情页分享出去的图
    private String shareimg;
    //详情页分享出去的描述
    private String sharedesc;
    //详情页分享出去的标题
    private String sharetitle;
    /**
     * Not a constructor argument, unlike url, so it is null after construction until setShareurl
     * runs.
     */
    private String shareurl;
    private String title1;
    private String title;
    private String detail;
    /**
     * Elements are typed as Object, so readers must check each element's runtime type before use;
     * the list is null until setContent.
     */
    private List<Object> content;
    private String pic;
    private String name;
    private String time;
    private String mall;
    /**
     * Kept apart from the mall string and not set by the constructor, so it starts at 0.
     */
    private int mallid;
    /**
     * The read and review counts default to 0 until their setters are called.
     */
    private int read;
    private int review;
    private String tbid;
    /**
     * These five flags are initialised to false explicitly, which matches Java's default for
     * boolean fields, so a fresh object reports every flag as false.
     */
    private boolean expired = false ;
    private boolean shenjia = false ;
    private boolean baicai = false ;
    private boolean quanqiugou = false ;
    private boolean shoumanwu = false ;

    /**
     * Read through iscollect() rather than an is-prefixed getter, and written through
     * setIscollect.
     */
    private boolean iscollect = false ;
    private String comment ;

    /**
     * Sets seven fields; note the parameter order is title then title1, and url comes before name.
     * Everything else keeps its default: null strings and list, zero counts, false flags.
     */
    public DetailModel(int id, String pic, String title , String title1 , String mall , String url ,String name) {
        this.id = id;
        this.pic = pic;
        this.title = title;
        this.title1 = title1;
        this.mall = mall;
        this.url = url ;
        this.name = name ;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<Object> getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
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

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getRead() {
        return read;
    }

    public int getReview() {
        return review;
    }

    public String getSharedesc() {
        return sharedesc;
    }

    public String getShareimg() {
        return shareimg;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public String getShareurl() {
        return shareurl;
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

    public String getUrl() {
        return url;
    }

    public boolean isBaicai() {
        return baicai;
    }

    public boolean isExpired() {
        return expired;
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

    public boolean iscollect() {
        return iscollect;
    }

    public void setBaicai(boolean baicai) {
        this.baicai = baicai;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores the given reference directly; later changes to that list are seen through getContent.
     */
    public void setContent(List<Object> content) {
        this.content = content;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public void setMallid(int mallid) {
        this.mallid = mallid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


    public void setQuanqiugou(boolean quanqiugou) {
        this.quanqiugou = quanqiugou;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setSharedesc(String sharedesc) {
        this.sharedesc = sharedesc;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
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

    public void setUrl(String url) {
        this.url = url;
    }
}
