/*
 * Serializable data holder for one coupon's detail: the mall name, image and link, the coupon
 * name, two description lines, an end date, an id, a state, a received flag and a URL, each
 * readable through a getter. Implementing Serializable lets an instance be put into an Intent
 * extra or a Bundle.
 */
package com.briratro.lzn.core.coupon.model;

import java.io.Serializable;

public class CouponDetailModel implements Serializable {

	private String mallName;

	private String couponName;

	private String couponDesc1;

	private String couponDesc2;

	/**
	 * The end date is held as a String, so nothing here parses or checks it.
	 */
	private String endDate;

	private int couponId;

	private int state;

	private String mallUrl;

	private String mallImg;

	/**
	 * The accessors for this flag are isReceive() and setIsReceive(boolean).
	 */
	private boolean isReceive;

	private String url;

	public CouponDetailModel(int id) {
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setIsReceive(boolean isReceive) {
		this.isReceive = isReceive;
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

	public String getCouponDesc2() {
		return couponDesc2;
	}

	public void setCouponDesc2(String couponDesc2) {
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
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

	public String getMallUrl() {
		return mallUrl;
	}

	public void setMallUrl(String mallUrl) {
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
