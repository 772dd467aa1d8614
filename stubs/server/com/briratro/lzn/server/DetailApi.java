package com.briratro.lzn.server;

/** The backend stand-in's paths for deal and news details, comments, collection, sharing, news list, filter, web-page helpers. */
class DetailApi {
	private final BackendServer server;
	private final Store store;

	DetailApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
	}
}
