/*
 * A SwipeRefreshLayout subclass that adds only the XML-inflation constructor and leaves all
 * behavior to its parent.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipeRefreshLayoutForWebView extends SwipeRefreshLayout {
    public SwipeRefreshLayoutForWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
