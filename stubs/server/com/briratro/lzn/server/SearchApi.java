package com.briratro.lzn.server;

/** The backend stand-in's paths for search: hot keys, malls, sorts, results, coupon search and its records. */
class SearchApi {
	private final BackendServer server;
	private final Store store;

	SearchApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
	}
}
