package com.briratro.lzn.event;

/**
 * Posted by a home channel page when its load ends, successful or not. HomeFragment logs it, so
 * toString names its fields.
 */
public class ReadStatusEvent {

	private String type;

	private boolean success;

	private String message;

	public ReadStatusEvent(String type, boolean success, String message) {
		this.type = type;
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "ReadStatusEvent{type=" + type + ", success=" + success + ", message=" + message + "}";
	}
}
