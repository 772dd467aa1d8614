/*
 * Binds a list of SelectGoodsModel entries to rows inflated from siri_goods_item, with each row's
 * views cached in a GoodsViewHolder kept in the row's tag. Tapping a row may first record the
 * goods item. This happens only when flagIndex is positive and goodsId is not -1: the SiriModel at
 * flagIndex is set to flag 101, and a new SiriModel plus a DbModel for goodsId are appended. The
 * shared siriList and database are changed in place. The tap then opens the item's URL through
 * UrlRouter, or GoodsActivity with its code and mall when the URL is empty.
 */
package com.briratro.lzn.core.siri.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.goods.GoodsActivity;
import com.briratro.lzn.core.select.model.SelectGoodsModel;
import com.briratro.lzn.core.siri.TextSiriActivity;
import com.briratro.lzn.core.siri.model.GoodsListModel;
import com.briratro.lzn.core.siri.model.SiriModel;
import com.briratro.lzn.db.DbUtils;
import com.briratro.lzn.db.DbModel;
import com.briratro.lzn.util.InputValidator;
import com.briratro.lzn.util.UrlRouter;

import java.util.List;

/**
 * 推荐商品页的adapter
 * 
 */
public class GoodsListAdapter extends BaseAdapter {
	private List<SelectGoodsModel> goods;
	private BaseFragActivity activity;
	private ImageLoader imageLoader;
	/**
	 * Value -1 turns off the recording step in onClick, whatever flagIndex is.
	 */
	private int goodsId;
	private SQLiteDatabase database;
	/**
	 * Index into siriList of the entry whose flag guards recording; 0 turns recording off, since
	 * onClick requires it to be positive.
	 */
	private int flagIndex = 0;
	/**
	 * Owned by the caller and mutated here: addGoodList appends to it and changes one entry's
	 * flag.
	 */
	private List<SiriModel> siriList;
	private boolean enabled = true;

	public GoodsListAdapter(GoodsListModel goodslist,
			BaseFragActivity activity, ImageLoader imageLoader, int goodsId,
			SQLiteDatabase database, List<SiriModel> siriList, int flagIndex) {
		this.goods = goodslist.getList();
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.goodsId = goodsId;
		this.database = database;
		this.siriList = siriList;
		this.flagIndex = flagIndex;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.siri_goods_item, null);
			holder = new GoodsViewHolder();
			holder.goodsIV = (NetworkImageView) convertView
					.findViewById(R.id.siri_good_item_iv);
			holder.itemRl = (RelativeLayout) convertView
					.findViewById(R.id.goods_item_rl);
			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.siri_goods_ll);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.siri_goods_item_name);
			holder.goodsShop = (TextView) convertView
					.findViewById(R.id.siri_goods_item_shop);
			holder.goodsUrl = (TextView) convertView
					.findViewById(R.id.siri_goods_item_price);

			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		// Setting the URL on a recycled NetworkImageView replaces the image request left over from
		// the row it showed before.
		holder.goodsIV.setImageUrl(goods.get(position).getImg(), imageLoader);
		holder.goodsName.setText(InputValidator.formatText(goods.get(position)
				.getTitle()));
		holder.goodsShop.setText(goods.get(position).getMall());
		holder.goodsUrl.setText(goods.get(position).getPrice());
		// A new listener is attached on every bind so a recycled row carries its current position,
		// not the one it was first built for.
		holder.itemRl.setOnClickListener(new ItemClickListener(position));

		return convertView;
	}

	static class GoodsViewHolder {
		NetworkImageView goodsIV;
		LinearLayout ll;
		TextView goodsShop;
		TextView goodsName;
		/**
		 * Despite its name, this view is bound to siri_goods_item_price and shows getPrice.
		 */
		TextView goodsUrl;
		RelativeLayout itemRl;
	}

	public class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// For example, flagIndex 0 or goodsId -1 skips recording, and only navigation happens.
			if (flagIndex > 0 && goodsId != -1) {
				addGoodList();
			}

			Intent intent = new Intent();
			// TextUtils.isEmpty treats both null and "" as empty, so either sends the tap to
			// GoodsActivity.
			if (TextUtils.isEmpty(goods.get(position).getUrl())) {
				intent.setClass(activity, GoodsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("code", goods.get(position).getCode());
				bundle.putString("mall", goods.get(position).getMall());
				bundle.putBoolean("isCode", false);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				String index = goods.get(position).getUrl();
				UrlRouter.openUrl(activity, index);
			}

		}
	}

	private void addGoodList() {
		// After the first recording, the entry's flag is 101, so later taps on any row skip this
		// block. The list entry, the database row and the counter are added once per flagged
		// entry.
		if (siriList.get(flagIndex).getFlag() != 101) {
			SiriModel model = siriList.get(flagIndex);
			model.setFlag(101);
			siriList.add(new SiriModel(4, goodsId, true, 0));
			DbUtils.insertModel(database, new DbModel(4, goodsId, 0, "true"));
			// Static counter on TextSiriActivity, raised once per recorded goods item.
			TextSiriActivity.addedItemCount++;

			// Runs after the insert, against the same goodsId.
			DbUtils.updateByGoodsId(database, goodsId);
		}
	}
}
