package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One post (shaidan) of the sun list: author (user id, name, avatar), image, text, like and
 * comment counts, whether the user liked it, and its share link and title.
 */
public class SunListModel implements Serializable {

    private String id;
    private String user;
    private String username;
    private String userpic;
    private String img;
    private String content;
    private int likenum;
    private int commentnum;
    private boolean islike;
    private String sharelink;
    private String sharetitle;

    public String getId() {
        return id;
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

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public int getLikenum() {
        return likenum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public boolean islike() {
        return islike;
    }

    public String getSharelink() {
        return sharelink;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }
}
