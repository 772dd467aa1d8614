package com.briratro.lzn.core.search.Model;

import java.io.Serializable;

/**
 * Serializable hot category tile of the search page: name, image and the sort id for the
 * filter results.
 */
public class SearchHotSortModel implements Serializable {
	private String name;
	private String img;
	private String sortid;

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getSortid() {
		return sortid;
	}
}
