package com.briratro.lzn.server;

/** The backend stand-in's paths for account, settings, messages, collection, publish, buy list, sign-in and the chat assistant. */
class AccountApi {
	private final BackendServer server;
	private final Store store;

	AccountApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
	}
}
