/*
 * Feeds a grid of header coupon cards built from MCouponModel entries: image, title, yen price,
 * coupon value, received count and a rank badge on the first three cards. getView inflates or
 * reuses a card, keeps its views in a ViewHolder tag, and bind fills it from the model at that
 * position. setModels swaps the whole list and notifies the grid, and a null list counts as empty.
 */
package com.briratro.lzn.core.coupon.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;

public class HeadCouponAdapter extends BaseAdapter {
    private List<MCouponModel> models;
    private Context context;
    private GridView gridView;
    private ImageLoader imageLoader;

    public HeadCouponAdapter(List<MCouponModel> models, Context context, GridView gridView, ImageLoader imageLoader) {
        super();
        this.models = models;
        this.context = context;
        this.gridView = gridView;
        this.imageLoader = imageLoader;
    }

    static class ViewHolder {

        SquareNetworkImageView image;
        TextView title;
        TextView price;
        @Deprecated
        LinearLayout topLayout;
        @Deprecated
        TextView topNum;
        TextView couponText;
        TextView receiveText;

        ImageView topImage;

        /**
         * Looks up every child view of a card once, so later binds of the same view reuse the
         * stored references.
         */
        public static ViewHolder from(View v) {
            ViewHolder vh = new ViewHolder();
            vh.price = (TextView) v.findViewById(R.id.tv_price);
            vh.title = (TextView) v.findViewById(R.id.tv_title);
            vh.image = (SquareNetworkImageView) v.findViewById(R.id.iv_product);
            vh.topNum = (TextView) v.findViewById(R.id.tv_top_num);
            vh.topLayout = (LinearLayout) v.findViewById(R.id.layout_top);
            vh.couponText = (TextView) v.findViewById(R.id.tv_conpon);
            vh.receiveText= (TextView) v.findViewById(R.id.tv_receive);
            vh.topImage = (ImageView) v.findViewById(R.id.iv_top_num);
            return vh;
        }
    }

    private void bind(int position, ViewHolder vh, MCouponModel model) {
        ImageHelper.setSquare(context, vh.image);
        vh.image.loadImage(model.getImg(), imageLoader);
        vh.title.setText(model.getTitle());
        // setYenSymbol replaces the text, so it must run before the price is appended; price "9.9"
        // ends as "￥9.9" with only the symbol at 9dp.
        setYenSymbol(vh.price);
        vh.price.append(model.getPrice());
        // Positions 0, 1 and 2 show the top1, top2 and top3 badges, and every later position hides
        // the badge, which matters because a recycled card may have been one of the first three.
        if (position == 0) {
            ViewUtil.setVisibilityIfChanged(vh.topImage, View.VISIBLE);
            vh.topImage.setImageResource(R.drawable.top1);
        } else if (position == 1) {
            ViewUtil.setVisibilityIfChanged(vh.topImage, View.VISIBLE);
            vh.topImage.setImageResource(R.drawable.top2);
        } else if (position == 2) {
            ViewUtil.setVisibilityIfChanged(vh.topImage, View.VISIBLE);
            vh.topImage.setImageResource(R.drawable.top3);
        } else {
            ViewUtil.setVisibilityIfChanged(vh.topImage, View.GONE);
        }
        // A value of 5 shows as "5券".
        vh.couponText.setText(model.getValue() + "券");
        // Drops each "已有" from the received text, so "已有120人领取" shows as "120人领取".
        String r = model.getReceive().replace("已有", "");
        vh.receiveText.setText(r);

    }

    public MCouponModel getModel(int position) {
        return models.get(position);
    }

    protected void setYenSymbol(TextView textView) {
        SpannableString text = new SpannableString("￥");
        // The true flag puts the size 9 in density-independent pixels, so the symbol scales with
        // screen density.
        text.setSpan(new AbsoluteSizeSpan(9, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }


    /**
     * notifyDataSetChanged makes the grid call getCount and getView again against the new list.
     */
    public void setModels(List<MCouponModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be set up before setModels provides data.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than models after
        // setModels.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mconpon_header, null);
            vh = ViewHolder.from(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bind(position, vh, getModel(position));
        return convertView;
    }
}
