package com.briratro.lzn.core.comment.model;

import java.io.Serializable;
import java.util.List;

/**
 * First-level comment. comment holds its replies (null or empty when there are none); type 1
 * marks the hot comments listed before the others, which show the like count pointnum and the
 * liked flag ispoint.
 */
public class CommentModel implements Serializable {
	private int id;
	private int orderNum;
	private String userNick;
	private String userPic;
	private String createTime;
	private String text;
	private int type;
	private int pointnum;
	private boolean ispoint;
	private List<ReplyModel> comment;

	public int getId() {
		return id;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public int getPointnum() {
		return pointnum;
	}

	public void setPointnum(int pointnum) {
		this.pointnum = pointnum;
	}

	public boolean ispoint() {
		return ispoint;
	}

	public void setIspoint(boolean ispoint) {
		this.ispoint = ispoint;
	}

	public List<ReplyModel> getComment() {
		return comment;
	}

	public void setComment(List<ReplyModel> comment) {
		this.comment = comment;
	}
}
