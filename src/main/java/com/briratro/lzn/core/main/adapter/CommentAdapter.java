/*
 * Single-view-type variant of the comment-package CommentAdapter, reusing its ViewHolder and
 * bindView with the item_comment_type0 layout. setComments refills the inherited comments list in
 * place, and addComments appends to it; both then notify the list.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.core.comment.CommentCallback;
import com.briratro.lzn.core.comment.adapter.CommentAdapter.ViewHolder;
import com.briratro.lzn.core.comment.model.CommentModel;

import java.util.List;

public class CommentAdapter extends com.briratro.lzn.core.comment.adapter.CommentAdapter {

    public CommentAdapter(Context context, List<CommentModel> comments, ImageLoader imageLoader, CommentCallback callback, boolean isItemClick) {
        super(context, comments, imageLoader, callback,isItemClick);

    }

    /**
     * Returns the live inherited list, not a copy.
     */
    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        // Clears and refills the same list object rather than replacing it. Both the existing list
        // and the argument must be non-null.
        if (!this.comments.isEmpty()) this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void addComments(List<CommentModel> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 0, matching the single type reported by getViewTypeCount.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout attributes on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_type0, null);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding is left to the inherited bindView with the holder from the tag.
        bindView(position, comments.get(position), holder);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
