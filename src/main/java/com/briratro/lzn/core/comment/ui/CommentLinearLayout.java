/*
 * Fills a vertical LinearLayout with reply rows taken from an adapter and forwards a tap on a row
 * to a callback with that reply's id, nickname and text. Lists of up to four replies show every
 * row. Lists of five or more hide the middle rows behind an inserted expand row, which reveals
 * them when tapped. The replies list must line up with the adapter positions, because the click
 * handlers read it by index.
 */
package com.briratro.lzn.core.comment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.comment.CommentCallback;
import com.briratro.lzn.core.comment.model.ReplyModel;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.log.LoggerHolder;

import java.util.List;

public class CommentLinearLayout extends LinearLayout {
    private Context context;
    private View expandView;
    private Logger tracker = LoggerHolder.getInstance("linear");

    public CommentLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public CommentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Old rows are cleared first, so a repeated call never stacks views; a null adapter, an empty
     * one, or a null first view leaves the layout empty.
     */
    public void fillReplies(BaseAdapter adapter, final List<ReplyModel> replies, final CommentCallback callback) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        if (adapter.getView(0, null, null) == null) {
            return;
        }
        // With at most four replies, each child index equals its reply index.
        if (count < 5) {
            for (int i = 0; i < count; i++) {
                final int index = i;
                addView(adapter.getView(i, null, null));
                getChildAt(i).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        callback.onCommentAction(((ReplyModel) replies.get(index)).getId(), ((ReplyModel) replies.get(index)).getUserNick(), ((ReplyModel) replies.get(index)).getText());
                    }
                });
            }
        } else {
            // Only the first three replies and the last one stay visible; the expand view
            // inserted at index 3 reveals the hidden ones.
            for (int i = 0; i < count; i++) {
                addView(adapter.getView(i, null, null));
                // With count 6, children 3 and 4 are hidden while 0 to 2 and the last, 5, stay
                // visible; with count 5 only child 3 is hidden.
                if (i > 2 && i < count - 1) {
                    getChildAt(i).setVisibility(View.GONE);
                }
            }
            // The label shows count - 4 hidden rows, for example 2 for six replies.
            this.expandView = LayoutInflater.from(this.context).inflate(R.layout.comment_text, null);
            ((TextView) this.expandView.findViewById(R.id.text)).setText("展开隐藏的" + (count - 4) + "层");
            // Inserting at index 3 shifts every later reply up by one and gives count + 1
            // children, so the loops below run to count inclusive and map a child i above 3 to
            // reply i - 1.
            addView(this.expandView, 3);
            int position = 0;
            while (position < count + 1) {
                final int index2 = position;
                // Child 3 first gets a listener that does nothing; the expand listener set after
                // this loop replaces it.
                getChildAt(position).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (index2 != 3) {
                            if (index2 < 3) {
                                callback.onCommentAction(((ReplyModel) replies.get(index2)).getId(), ((ReplyModel) replies.get(index2)).getUserNick(), ((ReplyModel) replies.get(index2)).getText());
                            } else {
                                callback.onCommentAction(((ReplyModel) replies.get(index2 - 1)).getId(), ((ReplyModel) replies.get(index2 - 1)).getUserNick(), ((ReplyModel) replies.get(index2 - 1)).getText());
                            }
                        }
                    }
                });
                position++;
            }
            this.expandView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Shows every reply and hides the expand view itself.
                    for (int i = 0; i < count + 1; i++) {
                        if (i == 3) {
                            CommentLinearLayout.this.getChildAt(i).setVisibility(View.GONE);
                        } else {
                            CommentLinearLayout.this.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
