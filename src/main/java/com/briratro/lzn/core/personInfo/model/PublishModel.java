package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One product link the user has submitted (my publish list): img, title, price, time (submitted)
 * and state (the review state, as text).
 */
public class PublishModel implements Serializable {
	private String title;
	private String img;
	private String price;
	private String time;
	private String state;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public String getState() {
		return state;
	}
}
