package com.briratro.lzn.event;

import com.briratro.lzn.core.main.model.MCouponModel;

/**
 * Asks the coupon lists to mark this coupon as read.
 */
public class CouponReadEvent {

	private MCouponModel coupon;

	public CouponReadEvent(MCouponModel coupon) {
		this.coupon = coupon;
	}

	public MCouponModel getCoupon() {
		return coupon;
	}
}
