/*
 * Realm record of one search keyword, keyed by the keyword, with the time it was last saved.
 */
package com.briratro.lzn.third.history;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HistoryItem extends RealmObject {
    @PrimaryKey
    private String keyword;
    private long saveTime;

    /**
     * Realm needs this no-argument constructor.
     */
    public HistoryItem(){}

	public HistoryItem(String keyword) {
		super();
        this.keyword = keyword;
		// HistoryRepository orders entries by this timestamp.
		this.saveTime = System.currentTimeMillis();
	}

	public String getKeyword() {
		return keyword;
	}
}
