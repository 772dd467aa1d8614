/*
 * Serializable holder for one message record. The constructor sets type, body_id, date and body,
 * while message_id stays 0 until setMessage_id is called.
 */
package com.briratro.lzn.db;

import java.io.Serializable;

public class DbModel implements Serializable {

	private int message_id;

	private int type;

	private int body_id;

	private long date;

	private String body;

	/**
	 * The data parameter is stored in the date field.
	 */
	public DbModel(int type, int body_id, long data, String body) {
		this.type = type;
		this.date = data;
		this.body = body;
		this.body_id = body_id;
	}

	public String getBody() {
		return body;
	}

	public int getBody_id() {
		return body_id;
	}

	public long getDate() {
		return date;
	}

	public int getMessage_id() {
		return message_id;
	}

	public int getType() {
		return type;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBody_id(int body_id) {
		this.body_id = body_id;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setType(int type) {
		this.type = type;
	}

}
