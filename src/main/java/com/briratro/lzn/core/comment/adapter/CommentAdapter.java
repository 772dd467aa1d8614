/*
 * Turns a list of top-level comments into list rows, using one of two layouts chosen by comment
 * type. getView inflates a row or reuses one, keeps its child views in a ViewHolder stored as the
 * view's tag, and hands the row to bindView. bindView fills in the floor number, author, time,
 * emoji-converted text and avatar, and builds a nested reply list from a fresh ReplyAdapter. When
 * showType is set, type-1 rows get a like button that reports clicks to the LikeListener, and the
 * type label is shown only where the type differs from the row above.
 */
package com.briratro.lzn.core.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.core.comment.CommentCallback;
import com.briratro.lzn.core.comment.model.CommentModel;
import com.briratro.lzn.core.comment.ui.CommentLinearLayout;
import com.briratro.lzn.core.emoji.EmojiManager;
import com.briratro.lzn.core.main.ui.CircleImageView;

import java.util.List;

/**
 * 描述: 评论中的一级评论adapter
 */

public class CommentAdapter extends BaseAdapter {

	protected List<CommentModel> comments;
	protected Context context;
	protected ImageLoader imageLoader;

	/**
	 * Each child view is looked up once per inflated row, so rebinding a recycled row needs no
	 * further findViewById calls.
	 */
	public static class ViewHolder {
		public static ViewHolder create(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemLayout = (RelativeLayout) view
					.findViewById(R.id.item_layout);
			viewHolder.floor = (TextView) view.findViewById(R.id.floor);
			viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
			viewHolder.time = (TextView) view.findViewById(R.id.the_time);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.replyLayout = (CommentLinearLayout) view
					.findViewById(R.id.linear);
			viewHolder.userHead = (CircleImageView) view
					.findViewById(R.id.user_head);
			viewHolder.likeText = (TextView) view.findViewById(R.id.like_tv);
			viewHolder.typeText = (TextView) view.findViewById(R.id.type_tv);
			return viewHolder;
		}

		RelativeLayout itemLayout;
		TextView floor;
		TextView userName;
		TextView time;
		TextView content;
		CommentLinearLayout replyLayout;
		CircleImageView userHead;
		TextView likeText;
		TextView typeText;
	}

	public interface OptionListener {
	}

	/**
	 * Passed to each row's reply layout so that actions on replies reach the owner of this
	 * adapter.
	 */
	private CommentCallback callback;

	public interface LikeListener {
		void onLike(int commentId);
	}

	private OptionListener optionListener;
	private LikeListener likeListener;
	/**
	 * When false, every type label is hidden and no like button is bound.
	 */
	private boolean showType;

	public CommentAdapter(Context context, List<CommentModel> comments,
			ImageLoader imageLoader, CommentCallback callback, boolean showType) {
		this.comments = comments;
		this.context = context;
		this.imageLoader = imageLoader;
		this.callback = callback;
		this.showType = showType;
	}

	private void loadAvatar(ImageView imageView, String url) {
		ImageHelper.loadAvatar(imageLoader, imageView, url, R.drawable.display_ic_user);
	}

	public CommentModel getComment(int position) {
		return comments.get(position);
	}

	private void bindLikeButton(ViewHolder holder, final CommentModel model) {
		// A count of zero shows a text label instead of the number.
		if (model.getPointnum() == 0)
			holder.likeText.setText("点赞");
		else
			holder.likeText.setText("" + model.getPointnum());
		// The button is disabled once the comment is liked, and the liked state also picks the
		// text colour.
		holder.likeText.setEnabled(!model.ispoint());
		if (model.ispoint())
			holder.likeText.setTextColor(context.getResources().getColor(
					R.color.textcolor_f54e54));
		else
			holder.likeText.setTextColor(context.getResources().getColor(
					R.color.textcolor_a6a4b2));
		// The listener is set again on every bind so that a recycled row reports the id of its
		// current comment. With no LikeListener set, a click does nothing.
		holder.likeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (likeListener != null)
					likeListener.onLike(model.getId());
			}
		});
	}

	protected void bindView(int position, final CommentModel model,
			ViewHolder holder) {
		holder.floor.setText(model.getOrderNum() + "楼");
		holder.userName.setText(model.getUserNick());
		holder.time.setText(model.getCreateTime());
		holder.content.setText(EmojiManager.getInstance().convertText(context,
				model.getText()));
		// An empty reply list is set to null on the model itself, and the nested list is hidden.
		if (model.getComment() == null || model.getComment().size() <= 0) {
			model.setComment(null);
			holder.replyLayout.setVisibility(View.GONE);
		} else {
			// A new ReplyAdapter is built on every bind, from the model's current reply list.
			ReplyAdapter adapter = new ReplyAdapter(model.getComment(), context);
			holder.replyLayout.fillReplies(adapter, model.getComment(),
					callback);
			holder.replyLayout.setVisibility(View.VISIBLE);
		}
		loadAvatar(holder.userHead, model.getUserPic());
		if (showType) {
			if (model.getType() == 1) {
				bindLikeButton(holder, model);
			}
			// For example, types 1, 1, 0 show the label on row 0, hide it on row 1 and show it
			// again on row 2.
			if (position > 0 && model.getType() == getComment(position - 1).getType())
				ViewUtil.setVisibilityIfChanged(holder.typeText, View.GONE);
			else
				ViewUtil.setVisibilityIfChanged(holder.typeText, View.VISIBLE);
		} else
			ViewUtil.setVisibilityIfChanged(holder.typeText, View.GONE);
	}

	public void setLikeListener(LikeListener likeListener) {
		this.likeListener = likeListener;
	}

	public void setOptionListener(OptionListener optionListener) {
		this.optionListener = optionListener;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the comment's id.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than 1 maps to view type 0, which keeps every value inside the range of
		// the two types declared below.
		return getComment(position).getType() == 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 1)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_comment_type1, null);
			else
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_comment_type0, null);
			viewHolder = ViewHolder.create(convertView);
			// Because getItemViewType separates the layouts, a recycled convertView always has the
			// layout this holder was built for.
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		bindView(position, comments.get(position), viewHolder);
		return convertView;
	}
}
