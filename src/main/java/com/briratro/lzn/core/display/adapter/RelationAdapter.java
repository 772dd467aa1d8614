/*
 * Lists users with an avatar, a name and a follow control. Each row reads a RelationModel, loads
 * the avatar through the shared Volley image loader with a default user icon, and sets the
 * control's state from the model's follow flag. Taps on the control go to the registered
 * OnFollowClickListener together with the layout, model and position, so the listener can update
 * the row in place.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.core.display.model.RelationModel;
import com.briratro.lzn.core.display.ui.RelationLayout;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;

public class RelationAdapter extends BaseAdapter {

	private List<RelationModel> items;
	private ImageLoader imageLoader;
	private Context context;
	private OnFollowClickListener listener;

	public RelationAdapter(List<RelationModel> items, Context context) {
		super();
		this.items = items;
		this.imageLoader = VolleyManager.getImageLoader();
		this.context = context;
	}

	private void loadImage(ImageView imageView, String url) {
		ImageHelper.loadAvatar(imageLoader, imageView, url, R.drawable.display_ic_user);
	}

	public RelationModel getModel(int position) {
		return items.get(position);
	}

	public void setListener(OnFollowClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return getModel(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final RelationViewHolder holder;
		// The first use of a row inflates the layout and caches its three views in a
		// RelationViewHolder stored as the tag; recycled rows read that holder back.
		if (convertView == null) {
			holder = new RelationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_relation, null);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
			holder.relationLayout = (RelationLayout) convertView.findViewById(R.id.relation_ly);
			convertView.setTag(holder);
		} else {
			holder = (RelationViewHolder) convertView.getTag();
		}
		final RelationModel model = getModel(position);
		loadImage(holder.headImage, model.getUserpic());
		holder.nameText.setText(model.getUsername());
		int status = model.getIsfollow();
		holder.relationLayout.setState(status);
		// The tag combines a fixed prefix with the model's user value, labelling the recycled
		// control with the user it now shows.
		holder.relationLayout.setTag("relationLy" + model.getUser());
		holder.relationLayout.setFollowOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it must be set before the user taps a
				// follow control.
				listener.onFollowClick(holder.relationLayout, model, position);
			}
		});
		return convertView;
	}

	static class RelationViewHolder {
		CircleImageView headImage;
		TextView nameText;
		RelationLayout relationLayout;
	}

	public interface OnFollowClickListener {
		void onFollowClick(RelationLayout layout, RelationModel model, int position);
	}
}
