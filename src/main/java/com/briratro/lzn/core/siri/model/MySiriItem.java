package com.briratro.lzn.core.siri.model;

import java.io.Serializable;

/**
 * One row of the assistant chat. type 0 and 2: answer text, 1: the user's own text, 3: content card
 * (head, img, title, title2, mall, opened by url). date is in seconds.
 */
public class MySiriItem implements Serializable {
	private int type;
	private long date;
	private String title;
	private String head;
	private String img;
	private String title2;
	private String mall;
	private String url;

	public MySiriItem() {
	}

	public MySiriItem(int type, long date, String title) {
		this.type = type;
		this.date = date;
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getHead() {
		return head;
	}

	public String getImg() {
		return img;
	}

	public String getTitle2() {
		return title2;
	}

	public String getMall() {
		return mall;
	}

	public String getUrl() {
		return url;
	}
}
