/*
 * Renders the second-level replies of one comment as numbered rows. Each row shows a 1-based
 * index, the replier's nickname in a fixed grey followed by " : ", and then the emoji-converted
 * reply text. Row views are kept in a ReplyHolder stored as the view's tag, and the first row gets
 * a different background from the rest.
 */
package com.briratro.lzn.core.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.comment.model.ReplyModel;
import com.briratro.lzn.core.emoji.EmojiManager;

import java.util.List;

/**
 * 描述: 二级评论adapter
 */

public class ReplyAdapter extends BaseAdapter {

	static class ReplyHolder {
		RelativeLayout parent;
		TextView num;
		TextView replyText;
	}

	private List<ReplyModel> replies;
	private Context context;

	public ReplyAdapter(List<ReplyModel> replies, Context context) {
		this.replies = replies;
		this.context = context;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_linear_item, null);
			holder = new ReplyHolder();
			holder.parent = (RelativeLayout) convertView.findViewById(R.id.parent);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.replyText = (TextView) convertView.findViewById(R.id.comment_reply);
			convertView.setTag(holder);
		} else
			holder = (ReplyHolder) convertView.getTag();
		// When the list is null or empty, no row is bound and null is returned instead.
		if (replies != null && replies.size() > 0) {
			// Position 0 is shown as 1.
			holder.num.setText(""+(position+1));
			SpannableString fuserNick = new SpannableString(
					replies.get(position).getUserNick() + " : ");
			// The colour span covers only the nickname prefix. Being exclusive at both ends, it
			// does not spread to the reply text appended after it.
			fuserNick.setSpan(new ForegroundColorSpan(Color.argb(255, 117, 115,
					128)), 0, fuserNick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.replyText.setText(fuserNick);
			holder.replyText.append(EmojiManager.getInstance().convertText(
					context, replies.get(position).getText()));
			// Only the first reply uses the first-floor background; every later row uses the
			// second one.
			if (position == 0)
				holder.parent.setBackgroundResource(R.drawable.selector_comment_floor);
			else
				holder.parent.setBackgroundResource(R.drawable.selector_comment_floor_two);
		} else {
			return null;
		}
		return convertView;
	}
}
