/*
 * Holds one page of list results of type T through BaseListModel and adds three optional strings,
 * img, title and title1, which are set after construction through plain setters.
 */
package com.briratro.lzn.core.comment.model;

import com.briratro.lzn.core.model.BaseListModel;

import java.util.List;

public class CommentListModel<T> extends BaseListModel<T> {
    private String img;
    private String title;
    private String title1;

    /**
     * Both constructors pass their arguments straight to the matching BaseListModel constructor;
     * img, title and title1 stay null until their setters run.
     */
    public CommentListModel(int status, int msg, int pageSize, int pageIndex, int total, int resultCode, int type, String result, List<T> data) {
        super(status, msg, pageSize, pageIndex, total, resultCode, type, result, data);
    }

    public CommentListModel(int status, int msg, int pageSize, int totalPage, String result, int totalCount, List<T> data) {
        super(status, msg, pageSize, totalPage, result, totalCount, data);
    }

    public String getImg() {
        return this.img;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitle1() {
        return this.title1;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }
}
