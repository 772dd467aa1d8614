/*
 * Shows local search history as a list framed by a header row and a clear-history footer row. Both
 * extra rows are inserted into the caller's own list, at construction and on every setItems call,
 * so the list passed in is modified. getItemViewType maps position 0 to the header, the last
 * position to the footer and everything between to keyword rows. getView then inflates and fills
 * the matching layout.
 */
package com.briratro.lzn.core.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.third.history.HistoryItem;
import com.briratro.lzn.third.history.HistoryRepository;

import java.util.List;

public class SearchHistoryAdapter extends BaseListAdapter<HistoryItem> {
    public SearchHistoryAdapter(Context context, List<HistoryItem> list, ImageLoader imageLoader) {
        super(context, list, imageLoader);
        addHeaderAndFooter(list);
    }

    private void addHeaderAndFooter(List<HistoryItem> list) {
        // Only a non-empty list gets the extra rows, so an empty history shows nothing rather than
        // a lone header and footer. A null list passes through unchanged.
        if (list != null && list.size() > 0) {
            list.add(0, new HistoryItem("历史搜索"));
            list.add(new HistoryItem("清空历史搜索"));
        }
    }

    @Override
    public void setItems(List<HistoryItem> items) {
        addHeaderAndFooter(items);
        super.setItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, 2 is the footer and 0 is a keyword row. Example: a history of 3
        // keywords becomes 5 rows, so position 0 is the header, positions 1 to 3 are keywords and
        // position 4, which is getCount() - 1, is the footer.
        if (position == 0) {
            return 1;
        } else if (position == getCount() - 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list recycle each kind of row only into a row of the same kind. That
        // is why each branch below can reuse convertView without checking which layout it came
        // from.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sqt_history_header, parent, false);
            }
            ImageView imageClear = (ImageView) convertView.findViewById(R.id.image);
            imageClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (type == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sqt_history_footer, parent, false);
            }
            convertView.findViewById(R.id.layout_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the stored history is cleared, setItems(null) passes null through
                    // addHeaderAndFooter untouched and hands it to the base adapter.
                    HistoryRepository.clear();
                    setItems(null);
                }
            });
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sqt_history, parent, false);
            }
            // Keyword positions are 1 to getCount() - 2, so this never reads the header or footer
            // entry.
            HistoryItem item = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(item.getKeyword());
            setClickListeners(position, new View[]{convertView});
        }
        return convertView;
    }
}
