/*
 * Read-id state that list requests query and, after a database load, fill.
 */
package com.briratro.lzn.core.main.request;

import java.util.Set;

public interface ReadIdsProvider {
	void setHasReadIds(Set<String> ids);
	
	Set<String> getHasReadIds();
	
	boolean hasReadFromDatabase();
}
