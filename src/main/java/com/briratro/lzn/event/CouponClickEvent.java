package com.briratro.lzn.event;

import com.briratro.lzn.core.main.model.MCouponModel;

/**
 * Posted when a coupon in a list is opened (ticket, buy button or image).
 */
public class CouponClickEvent {

	private MCouponModel coupon;

	public CouponClickEvent(MCouponModel coupon) {
		this.coupon = coupon;
	}
}
