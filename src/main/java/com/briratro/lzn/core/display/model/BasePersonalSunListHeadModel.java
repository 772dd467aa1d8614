package com.briratro.lzn.core.display.model;

import java.io.Serializable;

/**
 * Header of a user's post list: name, avatar, follow and fan counts (as text), whether the
 * current user follows them (isfollow, passed to RelationLayout.setState) and the post count.
 */
public class BasePersonalSunListHeadModel implements Serializable {
	private String username;
	private String userpic;
	private String follow;
	private String fans;
	private int isfollow;
	private int shaidancount;

	public String getUsername() {
		return username;
	}

	public String getUserpic() {
		return userpic;
	}

	public String getFollow() {
		return follow;
	}

	public String getFans() {
		return fans;
	}

	public int getIsfollow() {
		return isfollow;
	}

	public int getShaidancount() {
		return shaidancount;
	}
}
