package com.briratro.lzn.core.buylist.model;

import java.io.Serializable;

/**
 * One entry of the user's subscription (want-buy) list. BuyActivity deletes entries by id; the
 * row shows img, title, price and time.
 */
public class BuyListModel implements Serializable {
	private int id;
	private String title;
	private String img;
	private String price;
	private String time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}
}
