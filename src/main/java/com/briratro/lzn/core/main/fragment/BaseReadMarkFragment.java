/*
 * Keeps a fragment's read-item ids: addHasReadItem adds them one at a time, while setHasReadIds
 * replaces the whole set and flags it as loaded from the database.
 */
package com.briratro.lzn.core.main.fragment;

import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.main.request.ReadIdsProvider;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseReadMarkFragment extends BaseFragment implements ReadIdsProvider {

    private boolean readFromDatabase = false;
    /**
     * Null until the first add or set, so getHasReadIds may return null.
     */
    private Set<String> hasReadIdSet = null;

    public void addHasReadItem(String id) {
        if (hasReadIdSet == null) {
            hasReadIdSet = new LinkedHashSet<>();
        }

        hasReadIdSet.add(id);
    }

    public Set<String> getHasReadIds() {
        return hasReadIdSet;
    }

    public boolean hasReadFromDatabase() {
        return readFromDatabase;
    }

    public void setHasReadIds(Set<String> hasReadIdSet) {
        this.hasReadIdSet = hasReadIdSet;
        readFromDatabase = true;
    }
}
