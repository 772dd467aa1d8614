package com.briratro.lzn.server;

/** The backend stand-in's paths for coupons, miaoquan lists, rankings and flash sales. */
class CouponApi {
	private final BackendServer server;
	private final Store store;

	CouponApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
	}
}
