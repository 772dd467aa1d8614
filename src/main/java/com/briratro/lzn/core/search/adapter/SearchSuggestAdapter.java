/*
 * Displays search suggestions with the typed keyword tinted. updateSuggestions stores the trimmed
 * keyword and hands the model's result list to the base adapter. createView, createViewHolder and
 * bindItem are the ViewHolderAdapter overrides that build and fill each row. bindItem casts each
 * item to a List of strings and the holder to SuggestViewHolder before bindSuggest sets the text.
 * keyword must be set through updateSuggestions before any row is bound, because bindSuggest calls
 * startsWith on it.
 */
package com.briratro.lzn.core.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.ViewHolderAdapter;
import com.briratro.lzn.core.search.Model.SearchSuggestModel;

import java.util.List;

public class SearchSuggestAdapter extends ViewHolderAdapter {
    private String keyword;

    public SearchSuggestAdapter(Context context, List items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    /**
     * Caches the row's text and image views so a reused row skips the view lookups.
     */
    public static class SuggestViewHolder {
        TextView text;
        ImageView image;

        public static SuggestViewHolder fromView(View view) {
            SuggestViewHolder holder = new SuggestViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.image = (ImageView) view.findViewById(R.id.image);
            return holder;
        }
    }

    @Override
    protected View createView(int position, LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.item_sqt_suggest, parent, false);
    }

    @Override
    protected Object createViewHolder(int position, View view) {
        return createHolder(position, view);
    }

    // Colors the typed keyword part of the first suggestion and appends the rest
    protected void bindSuggest(int position, View convertView, ViewGroup parent, List<String> item,
                               SuggestViewHolder holder) {
        // Only the first string in an item's list is shown. An empty list blanks the text so a
        // reused row does not keep old content.
        if (item.size() > 0) {
            String suggest = item.get(0);
            // Example: keyword "ab" and suggestion "abcd" give a tinted "ab" followed by a plain
            // "cd". A suggestion that does not start with the keyword is shown without any tint.
            if (suggest.startsWith(keyword)) {
                // Holds the part of the suggestion after the keyword, which is appended without
                // the color span.
                String prefix = suggest.substring(keyword.length());

                int color = ContextCompat.getColor(context, R.color.textcolor_a6a4b2);
                ForegroundColorSpan what = new ForegroundColorSpan(color);

                SpannableString prefixSpan = new SpannableString(keyword);
                prefixSpan.setSpan(what, 0, keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // setText must come before append, because setText would replace any text appended
                // earlier.
                holder.text.setText(prefixSpan);
                holder.text.append(prefix);
            } else {
                holder.text.setText(suggest);
            }
        } else {
            holder.text.setText("");
        }
        // Both the whole row and its image view are registered for clicks at this position through
        // the base adapter.
        setClickListeners(position, convertView, holder.image);
    }

    @Override
    protected void bindItem(int position, View convertView, ViewGroup parent, Object item, Object holder) {
        bindSuggest(position, convertView, parent, (List) item, (SuggestViewHolder) holder);
    }

    protected SuggestViewHolder createHolder(int position, View convertView) {
        return SuggestViewHolder.fromView(convertView);
    }

    public void updateSuggestions(SearchSuggestModel suggest, String keyword) {
        // Trimming lets a keyword typed with trailing spaces still match the start of a
        // suggestion. A null keyword becomes an empty string.
        this.keyword = keyword != null ? keyword.trim() : "";
        // A null model hands null to the base adapter's setItems.
        super.setItems(suggest == null ? null : suggest.getResult());
    }
}
