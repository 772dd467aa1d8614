package com.briratro.lzn.ui.autoscrollpage;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * View缓存器
 */
public class ViewRecycler {

    /**
     * Mapping from active view position to view
     */
    private View[] activeViews = new View[0];
    /**
     * Mapping from active view position to adapter view type. This is only
     * used when the adapter is capable of having multiple view types.
     */
    private int[] activePositions = new int[0];
    /**
     * Unsorted views that can be used by the adapter as a convert view.
     */
    private SparseArray<View>[] scrapViews;
    /**
     * View types seen by the adapter
     */
    private int viewTypeCount;
    /**
     * Alias of scrapViews[0], used when there is only one view type.
     */
    private SparseArray<View> singleTypeScrap;

    /**
     * Retrieves a view of the given type from the previously scrapped views.
     * This method may return <strong>null</strong>
     *
     * @param position original position in the adapter
     * @return a view from the scrap list, or null.
     */
    View getScrapView(int position, int viewType) {
        SparseArray<View> scrap;
        // With one type the requested type is not checked. With several, a type out of range gives
        // null, and the adapter then builds a new view.
        if (viewTypeCount == 1) {
            scrap = singleTypeScrap;
        } else {
            if (viewType < 0 ||
                    viewType >= scrapViews.length) {
                return null;
            }
            scrap = scrapViews[viewType];
        }
        return retrieveFromScrap(scrap, position);
    }

    /**
     * Puts all current active views into the scrap heap.
     */
    void scrapActiveViews() {
        View[] activeViews = this.activeViews;
        int[] activePositions = this.activePositions;
        boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = this.singleTypeScrap;

        // Each active slot is emptied before its view is scrapped. Slots whose type is negative
        // are dropped and not reused.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activePositions[i];
                activeViews[i] = null;
                activePositions[i] = -1;

                if (!isViewTypeValid(whichScrap)) {
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                scrapViews.put(i, victim);

                // Clears any accessibility delegate so it does not carry over to the item the view
                // is reused for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        trimScrapViews();
    }

    private void trimScrapViews() {
        final SparseArray<View>[] scrapViews = this.scrapViews;
        final int activeSize = activeViews.length;
        final int scrapCount = viewTypeCount;

        // Keeps at most as many scrap views per type as there are active slots, removing from the
        // highest key down.
        for (int i = 0; i < scrapCount; i++) {
            final SparseArray<View> scrap = scrapViews[i];
            int size = scrap.size();
            final int extras = size - activeSize;
            size--;
            for (int j = 0; j < extras; j++) {
                scrap.remove(scrap.keyAt(size--));
            }
        }
    }

    /**
     * Set the type count. This view type count should be fixed and as small as
     * possible, starting from 0.
     *
     * @param viewTypeCount The number of view types
     */
    public void setViewTypeCount(int viewTypeCount) {
        // Replaces every scrap list, so views scrapped earlier are discarded.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        singleTypeScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * @param scrap    A SparseArray of views (presumably the RecycleBin's scrap views)
     * @param position The view position being looked up
     * @return A view from the SparseArray that has been pulled out, or
     * null if that spot is empty
     */
    static View retrieveFromScrap(SparseArray<View> scrap, int position) {
        int size = scrap.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrap.keyAt(i);
                View view = scrap.get(fromPosition);
                if (fromPosition == position) {
                    scrap.remove(fromPosition);
                    return view;
                }
            }
            // When no entry matches, the last entry is handed out instead, so any non-empty scrap
            // list always yields a view.
            int index = size - 1;
            View r = scrap.valueAt(index);
            scrap.remove(scrap.keyAt(index));
            return r;
        } else {
            return null;
        }
    }

    /**
     * Puts a view into the list of scrap views.
     *
     * @param scrap   The view to add
     * @param viewType The view type that can be reused.
     */
    void addScrapView(View scrap, int position, int viewType) {
        SparseArray<View> scrapViews;
        if (viewTypeCount == 1) {
            scrapViews = singleTypeScrap;
        } else {
            scrapViews = this.scrapViews[viewType];
        }

        scrapViews.put(position, scrap);

        // Level 14 is ICE_CREAM_SANDWICH, the same check as in scrapActiveViews.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    protected boolean isViewTypeValid(int viewType) {
        return viewType >= 0;
    }
}
