package com.briratro.lzn.server;

/** The backend stand-in's paths for inventory lists (qingdan), user posts (shaidan), their comments, likes and follows, publishing. */
class PostApi {
	private final BackendServer server;
	private final Store store;

	PostApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
	}
}
