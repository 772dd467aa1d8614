/*
 * Holds the detail of one entry as a mutable Serializable bean: share texts and links, like and
 * comment counts, user fields, title, price, content, a first image and an image list. No
 * constructor is declared, so every string and the imgs list start null, the counts start at 0,
 * and islike starts false until setters fill them.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

public class SunListDetailModel implements Serializable {

    private String sharedesc;
    /**
     * likenum and islike are independent: setIslike does not adjust likenum, so toggling a like
     * needs both setters to keep them consistent.
     */
    private int likenum;
    private boolean islike;// 是否喜欢
    private int commentnum;
    private String shareimg;
    /**
     * createdate is kept as text exactly as given and is not parsed.
     */
    private String createdate;
    private String url;// web url
    private String userpic;
    private String content;
    private String username;
    private String title;
    /**
     * price is text rather than a number, so any arithmetic on it needs parsing first.
     */
    private String price;
    private String user;
    private String sharetitle;
    private String sharelink;
    private String id;

    private String img;// 首图
    /**
     * imgs is stored by reference through setImgs and is null until set. img is separate and is
     * not derived from imgs.
     */
    private List<String> imgs;

    /**
     * isfollow is an int, unlike the boolean islike, and whatever value setIsfollow receives is
     * stored unchecked.
     */
    private int isfollow;

    public int getCommentnum() {
	return commentnum;
    }

    public String getContent() {
	return content;
    }

    public String getCreatedate() {
	return createdate;
    }

    public String getImg() {
        return img;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public int getLikenum() {
        return likenum;
    }

    public String getPrice() {
        return price;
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

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpic() {
        return userpic;
    }

    public boolean islike() {
        return islike;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
	this.img = img;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

}
