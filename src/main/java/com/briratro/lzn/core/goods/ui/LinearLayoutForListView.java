/*
 * Lays out every row of an adapter directly as children of this LinearLayout instead of in a
 * scrolling list, with a thin divider view between rows. setAdapter builds the children once and
 * registers nothing on the adapter, so later data changes show only when setAdapter is called
 * again.
 */
package com.briratro.lzn.core.goods.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.log.LoggerHolder;

public class LinearLayoutForListView extends LinearLayout {

    private Logger logger = LoggerHolder.getInstance("linear");
    private Context context;

    public LinearLayoutForListView(Context context) {
        super(context);
        this.context = context;
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setAdapter(BaseAdapter adapter) {
        int count = adapter.getCount();
        // Old children are removed first, so calling this again replaces the rows instead of
        // appending to them.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // getView gets a null convertView and a null parent, so every row is inflated fresh
            // and none is reused.
            addView(adapter.getView(i, null, null));
            // Dividers go only between rows: with 3 rows the children are row 0, divider, row 1,
            // divider, row 2, 5 views in all. With 0 rows nothing is added.
            if (i < count - 1) {
                TextView textView = new TextView(context);
                // The divider is 1 pixel tall and full width, with 2dp of margin above and below
                // it.
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(0, DensityUtils.dpToPx(context, 2.0F),
                        0, DensityUtils.dpToPx(context, 2.0F));
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundDrawable(new ColorDrawable(0xffebebeb));
                addView(textView);
            }
        }
    }
}
