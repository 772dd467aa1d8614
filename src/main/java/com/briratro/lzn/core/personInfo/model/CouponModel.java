package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One coupon of the user's coupon lists; tapping it opens url.
 */
public class CouponModel implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}
}
