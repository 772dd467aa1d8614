package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One entry of the message centre list: title, time and content (HTML; its links open through
 * UrlRouter).
 */
public class MessageModel implements Serializable {
	private String title;
	private String content;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
