/*
 * Carries one user-relation record as plain Serializable getters and setters with no logic. Six
 * values are strings, while shaidancount and isfollow are ints that stay 0 until a setter runs.
 */
package com.briratro.lzn.core.display.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and instances serialized before the change will no longer
 * deserialize.
 */
public class RelationModel implements Serializable {
    private  String fans;
    private  String follow;
    private  String id;
    private  String user;
    private  String username;
    private  String userpic;
    private int shaidancount;
    private int isfollow;

    public String getFans() {
        return fans;
    }

    public String getFollow() {
        return follow;
    }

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

    public int getShaidancount() {

        return shaidancount;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setShaidancount(int shaidancount) {
        this.shaidancount = shaidancount;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }
}
