/*
 * List adapter for sale products in two modes chosen by type. Mode "1" inflates a notify layout
 * and shows the start value, while mode "0" inflates a buying layout with a countdown and a buy
 * button. getView reuses row views through a ViewHolder kept in the view tag and binds the
 * product. In mode "0" it also records the holder in a set, so refreshCountdowns can rewrite each
 * visible countdown without a full rebind. notifyDataSetChanged empties that set and getView
 * refills it; buy clicks go to the fragment's goToBuy.
 */
package com.briratro.lzn.core.miaobuy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.core.miaobuy.model.Product;
import com.briratro.lzn.core.miaobuy.ui.MiaoBuyFragment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MiaoBuyAdapter extends BaseAdapter {

	private Context context;



	private List<Product> products;

	private ImageLoader imageLoader;
	/**
	 * Mode string checked against "0" and "1"; it picks the layout, the buy-button lookup,
	 * countdown tracking and what endTime shows.
	 */
	private String type = "0";
	private MiaoBuyFragment fragment;

	/**
	 * While true, refreshCountdowns returns without touching any row; public so callers can pause
	 * ticking.
	 */
	public boolean countdownPaused = false;
	/**
	 * Holders of rows that show a countdown; as a HashSet, a recycled holder is stored once and
	 * points at the product it was last bound to.
	 */
	private HashSet<ViewHolder> viewHolders = new HashSet<>();

	public MiaoBuyAdapter(Context context, List<Product> products,
						  ImageLoader imageLoader, String type, MiaoBuyFragment miaoBuyTabFragment) {
		super();
		this.context = context;
		this.products = products;
		this.imageLoader = imageLoader;
		this.type = type;
		this.fragment = miaoBuyTabFragment;
	}

	/**
	 * The picture URL is set only on WIFI or when the userConfig preference show_img is 0;
	 * otherwise the row keeps the error placeholder and no image URL is set.
	 */
	private void bindItem(int position, View convertView, ViewHolder holder, Product product) {
		int setting_show_img = PrefsHelper.getIntIn(context,"show_img","userConfig");
		if(NetworkUtils.getNetworkType(context).equals("WIFI") || setting_show_img==0) {
			holder.image.setDefaultImageResId(R.drawable.miaobuy_preload);
			holder.image.setImageUrl(product.pic, imageLoader);
		}else{
			holder.image.setDefaultImageResId(R.drawable.img_error_square);
		}
		holder.image.setErrorImageResId(R.drawable.img_error_square);
		holder.title.setText(product.title);
		holder.subTitle.setText(product.subtitle);
		setPriceText(holder.price, product.price);
		holder.originalPrice.setText("￥" + product.priceori);
		
		// Mode "1" shows product.start as text. Other modes show a countdown, and the button
		// follows product.number: a positive count enables it with a click listener, and zero or
		// less disables it.
		if("1".equals(type)){
			holder.endTime.setText(""+product.start);
		}else{
			holder.endTime.setText(TimeFormatter.getCountdown(product.endtime));
			if (product.number > 0) {
				holder.buyButton.setEnabled(true);
				holder.buyButton.setText("前往抢购");
				holder.buyButton.setOnClickListener(new ProductClickListener(product));
			} else {
				holder.buyButton.setEnabled(false);
				holder.buyButton.setText("已抢光");
			}
		}
		holder.bottomRight.setText(product.soldnum);
		bindTags(position,holder,product.tag);
	}

	/**
	 * All three tag views are hidden first, so a recycled row never keeps tags from its earlier
	 * product. Then at most three comma-separated tags are shown; e.g. "a,b,c,d" shows a, b and c.
	 */
	private void bindTags(int position , ViewHolder holder,String tag){
		holder.tag1.setVisibility(View.GONE);
		holder.tag2.setVisibility(View.GONE);
		holder.tag3.setVisibility(View.GONE);

		if(!TextUtils.isEmpty(tag)){
			String[] tags = tag.split(",");

			int tag_len = Math.min(tags.length, 3);
			for (int i = 0; i < tag_len; i++) {
				if (i == 0) {
					holder.tag1.setVisibility(View.VISIBLE);
					holder.tag1.setText("" + tags[i] + "");
					setTagColor(holder.tag1,tags[i]);
				} else if (i == 1) {
					holder.tag2.setVisibility(View.VISIBLE);
					holder.tag2.setText("" + tags[i] + "");
					setTagColor(holder.tag2,tags[i]);
				} else if (i == 2) {
					holder.tag3.setVisibility(View.VISIBLE);
					holder.tag3.setText("" + tags[i] + "");
					setTagColor(holder.tag3,tags[i]);
				}
			}
		}

	}



	/**
	 * The currency sign is set alone with a 12dp size span and the price is appended unspanned, so
	 * only the sign is drawn smaller.
	 */
	private void setPriceText(TextView textView, String price) {
		SpannableString spannableString = new SpannableString("￥");
		spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		textView.append(price);
	}

	/**
	 * Rewrites only the countdown text from the holder's stored product, so a tick does no image
	 * or tag work.
	 */
	private void bindCountdown(ViewHolder holder) {
		Product product = holder.product;
		holder.endTime.setText(TimeFormatter.getCountdown(product.endtime));
	}

	/**
	 * Stores the product in the holder and registers it for countdown refreshes; getView calls it
	 * only in mode "0".
	 */
	private void bindHolder(ViewHolder viewHolder, Product product) {
		viewHolder.setProduct(product);
		viewHolders.add(viewHolder);
	}

	/**
	 * Tag text equal to "白菜" gets bc_tag_bg; any other text gets hot_tag_bg.
	 */
	private void setTagColor(TextView tagTextView,String tag) {
		if("白菜".equals(tag)){
			tagTextView.setBackgroundColor(context.getResources().getColor(R.color.bc_tag_bg));
		}else{
			tagTextView.setBackgroundColor(context.getResources().getColor(R.color.hot_tag_bg));
		}

	}

	public Product getProduct(int position) {
		return products.get(position);
	}

	/**
	 * Recomputes each registered holder's countdown from its product's endtime; it sets view text,
	 * so it must run on the UI thread.
	 */
	public void refreshCountdowns() {
		if (countdownPaused) return;
		Iterator<ViewHolder> iterator = viewHolders.iterator();
		while (iterator.hasNext()) {
			ViewHolder viewHolder = iterator.next();
			bindCountdown(viewHolder);
		}
	}

	/**
	 * Replaces the list reference (null is allowed and makes the count 0), then redraws.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}

	/**
	 * Null input is ignored. With no current list, the given list becomes the backing list itself,
	 * so later additions also change the caller's list; otherwise items are appended to the
	 * current list.
	 */
	public void addProducts(List<Product> myproducts) {
		if(myproducts == null){
			return;
		}
		if(products == null){
			products = myproducts;
		}else{
			products.addAll(myproducts);
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Layout and holder are built once per new row view; a recycled view brings back its
		// holder from the tag.
		if (convertView == null) {
			if ("1".equals(type)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify_buy, parent, false);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_miaobuying, parent, false);
			}
			holder = ViewHolder.create(convertView,type);

			// Strike-through on the original price is set once, on the paint of the newly created
			// view.
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindItem(position,convertView, holder, products.get(position));
		// Only mode "0" rows join the countdown set.
		if("0".equals(type)) {
			bindHolder(holder, products.get(position));
		}

		return convertView;
	}


	/**
	 * Clearing first drops holders whose rows may now show other products; getView registers the
	 * visible ones again as the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		viewHolders.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row plus the product last bound to it; buyButton is looked up only
	 * in mode "0" and stays null otherwise.
	 */
	static class ViewHolder {
		NetworkImageView image;
		TextView title;
		TextView subTitle;
		TextView price;
		TextView originalPrice;
		TextView endTime;
		TextView buyButton;
		TextView bottomRight;
		TextView tag1 ;
		TextView tag2 ;
		TextView tag3 ;
		Product product;

		public static ViewHolder create(View convertView,String type) {
			ViewHolder holder = new ViewHolder();
			holder.image = (NetworkImageView) convertView.findViewById(R.id.iv_product);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
			holder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
			holder.bottomRight = (TextView) convertView.findViewById(R.id.tv_bottom_right);
			holder.tag1 =  (TextView) convertView.findViewById(R.id.list_item_tag1);
			holder.tag2 =  (TextView) convertView.findViewById(R.id.list_item_tag2);
			holder.tag3 =  (TextView) convertView.findViewById(R.id.list_item_tag3);
			if("0".equals(type)) {
				holder.buyButton = (TextView) convertView.findViewById(R.id.btn_buy);
			}
			return holder;
		}

		void setProduct(Product product) {
			this.product = product;
		}
	}
	
	/**
	 * Captures the product at bind time; a click passes it to the fragment's goToBuy.
	 */
	class ProductClickListener implements View.OnClickListener {

		Product product;

		private ProductClickListener(Product product) {
			this.product = product;
		}

		@Override
		public void onClick(View view) {
			fragment.goToBuy(product);
		}
	}

}
