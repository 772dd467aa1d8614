package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One coupon of the user's coupon lists; the row shows price (its value), title, desc (its
 * condition) and time (its validity); tapping it opens url.
 */
public class CouponModel implements Serializable {
	private String url;
	private String title;
	private String price;
	private String desc;
	private String time;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}
}
