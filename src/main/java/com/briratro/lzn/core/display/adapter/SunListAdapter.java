/*
 * Lays a flat list of posts out as rows of three square Volley NetworkImageViews: row i shows
 * items 3i, 3i+1 and 3i+2, and slots past the end of the list are hidden but keep their space.
 * Tapping an image opens SunListDetailActivity for that item's id. Only the first slot of a row
 * checks isAdd; an add item there shows the add button and opens ImgSelectActivity instead.
 */
package com.briratro.lzn.core.display.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.core.display.ImgSelectActivity;
import com.briratro.lzn.core.display.model.BasePersonalSunListItemModel;
import com.briratro.lzn.core.main.activity.SunListDetailActivity;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;

/**
 * Shows the items three per row.
 */
public class SunListAdapter extends BaseAdapter {

	private List<BasePersonalSunListItemModel> items;
	private ImageLoader imageLoader;
	private Context context;

	public SunListAdapter(List<BasePersonalSunListItemModel> items,
			Context context) {
		super();
		this.items = items;
		this.imageLoader = VolleyManager.getImageLoader();
		this.context = context;
	}

	public BasePersonalSunListItemModel getModel(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// The row count rounds up: 6 items give 2 rows, 7 give 3.
		if (items.size() % 3 == 0) {
			return items.size() / 3;
		} else {
			return items.size() / 3 + 1;
		}
	}

	@Override
	public Object getItem(int i) {
		// Returns the row's items as a view of the list, clipped at its end; row 2 of 7 items is
		// subList(6, 7), which holds one item.
		return items.subList(i * 3, Math.min(i * 3 + 3, items.size()));
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final SunListViewHolder holder;
		if (convertView == null) {
			// The holder caches the three image views; the row layout is inflated with no parent.
			holder = new SunListViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_basepersonalsunlist, null);
			holder.image1 = (NetworkImageView) convertView
					.findViewById(R.id.img_iv1);
			holder.image2 = (NetworkImageView) convertView
					.findViewById(R.id.img_iv2);
			holder.image3 = (NetworkImageView) convertView
					.findViewById(R.id.img_iv3);
			convertView.setTag(holder);
		} else {
			holder = (SunListViewHolder) convertView.getTag();
		}
		// The side is a third of the screen width less 44dp; for example, 1080px at density 3
		// gives (1080 - 132) / 3 = 316px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(
						context, 44)) / 3, (DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(
								context, 44)) / 3);
		holder.image1.setLayoutParams(params);
		holder.image2.setLayoutParams(params);
		holder.image3.setLayoutParams(params);
		// The first slot is the only one that can draw an add item, so an add item must sit at an
		// index divisible by three to appear as one.
		if(position * 3 < items.size()) {
			final BasePersonalSunListItemModel model = getModel(position * 3);

			// Default and error images are set on both branches because the view may be recycled
			// from a row that showed the other kind.
			if(model.isAdd()) {
				holder.image1.setDefaultImageResId(R.drawable.display_user_btn_add);
				holder.image1.setErrorImageResId(R.drawable.display_user_btn_add);
			} else {
				holder.image1.setDefaultImageResId(R.drawable.publish_preload_ic);
				holder.image1.setErrorImageResId(R.drawable.img_error_square);
			}
			holder.image1.setImageUrl(model.getImg(), imageLoader);
			holder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(model.isAdd()) {
						Intent intent = new Intent(context, ImgSelectActivity.class);
						context.startActivity(intent);
						if(context instanceof Activity) {
							Activity activity = (Activity)context;
						}
					} else {
						SunListDetailActivity.start(context, model.getId(), false);
					}
				}
			});
			holder.image1.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps a short last row aligned with the full rows.
			holder.image1.setVisibility(View.INVISIBLE);
		}

		if(position * 3 + 1 < items.size()) {
			final BasePersonalSunListItemModel model = getModel(position * 3 + 1);
			holder.image2.setDefaultImageResId(R.drawable.publish_preload_ic);
			holder.image2.setErrorImageResId(R.drawable.img_error_square);
			holder.image2.setImageUrl(model.getImg(), imageLoader);
			holder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SunListDetailActivity.start(context, model.getId(), false);
				}
			});
			holder.image2.setVisibility(View.VISIBLE);
		} else {
			holder.image2.setVisibility(View.INVISIBLE);
		}

		if(position * 3 + 2 < items.size()) {
			final BasePersonalSunListItemModel model = getModel(position * 3 + 2);
			holder.image3.setDefaultImageResId(R.drawable.publish_preload_ic);
			holder.image3.setErrorImageResId(R.drawable.img_error_square);
			holder.image3.setImageUrl(model.getImg(), imageLoader);
			holder.image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SunListDetailActivity.start(context, model.getId(), false);
				}
			});
			holder.image3.setVisibility(View.VISIBLE);
		} else {
			holder.image3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class SunListViewHolder {
		NetworkImageView image1, image2, image3;
	}
}
