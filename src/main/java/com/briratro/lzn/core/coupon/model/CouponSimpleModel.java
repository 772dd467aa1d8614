/*
 * Serializable compact form of a coupon, holding the mall name and image, the coupon name, the
 * first description line, an id, a state and a URL, each readable through a getter. It carries a
 * subset of CouponDetailModel's fields, leaving out the second description, the end date, the mall
 * link and the received flag.
 */
package com.briratro.lzn.core.coupon.model;

import java.io.Serializable;

public class CouponSimpleModel implements Serializable {
	private String mallName;

	private String couponName;

	private String couponDesc1;

	private int couponId;

	private int state;

	private String mallImg;

	private String url;

	public CouponSimpleModel(int id) {
	}

	public String getMallName() {
		return mallName;
	}

	public void setMallName(String mallName) {
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
	}

	public String getCouponDesc1() {
		return couponDesc1;
	}

	public void setCouponDesc1(String couponDesc1) {
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
	}

	public String getMallImg() {
		return mallImg;
	}

	public void setMallImg(String mallImg) {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
