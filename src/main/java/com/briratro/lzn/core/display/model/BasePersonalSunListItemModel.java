package com.briratro.lzn.core.display.model;

import java.io.Serializable;

/**
 * One post in a user's post grid: its id and cover image. isAdd is set only locally, on the
 * "add post" entry the own list keeps at index 0.
 */
public class BasePersonalSunListItemModel implements Serializable {
	private String id;
	private String img;
	private boolean isAdd;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
}
