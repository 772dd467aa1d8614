package com.briratro.lzn.core.coupon.model;

import java.io.Serializable;

/**
 * Answer to a coupon claim. state 0: claimed, with code, pwd and mallUrl; 1: login needed; 2: a
 * bound phone is needed; any other state: msg tells why.
 */
public class CouponDialogModel implements Serializable {
	private int state;
	private String code;
	private String pwd;
	private String mallUrl;
	private String msg;

	public int getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	public String getPwd() {
		return pwd;
	}

	public String getMallUrl() {
		return mallUrl;
	}

	public String getMsg() {
		return msg;
	}
}
