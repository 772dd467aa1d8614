package com.briratro.lzn.core.siri.model;

import java.io.Serializable;

/**
 * One message of the assistant chat. type: 0 time, 1 user text, 2 answer text, 3 goods list, 4
 * question with two buttons, 5 answer before login. body is a String for 0, 1, 2 and 5, a
 * GoodsListModel for 3 and a Boolean (question still open) for 4. id is the stored body id; flag
 * 101 marks goods already added.
 */
public class SiriModel implements Serializable {
	private int type;
	private int id;
	private Object body;
	private int flag;

	public SiriModel(int type, Object body) {
		this.type = type;
		this.body = body;
	}

	public SiriModel(int type, int id, Object body, int flag) {
		this.type = type;
		this.id = id;
		this.body = body;
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
