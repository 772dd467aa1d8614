package com.briratro.lzn.core.comment.model;

import java.io.Serializable;

/**
 * Second-level reply shown under a comment: the replier's nick and the text; id is handed to
 * CommentCallback when the reply is tapped.
 */
public class ReplyModel implements Serializable {
	private int id;
	private String userNick;
	private String text;

	public int getId() {
		return id;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getText() {
		return text;
	}
}
