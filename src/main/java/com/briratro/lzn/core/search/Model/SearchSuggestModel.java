package com.briratro.lzn.core.search.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Search suggestion reply. Each entry of result is a list of strings whose first string is the
 * suggested keyword.
 */
public class SearchSuggestModel implements Serializable {
	private List<List<String>> result;

	public List<List<String>> getResult() {
		return result;
	}
}
