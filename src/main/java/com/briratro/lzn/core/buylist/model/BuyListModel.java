package com.briratro.lzn.core.buylist.model;

import java.io.Serializable;

/**
 * One entry of the user's subscription (want-buy) list. BuyActivity deletes entries by id.
 */
public class BuyListModel implements Serializable {
	private int id;

	public int getId() {
		return id;
	}
}
