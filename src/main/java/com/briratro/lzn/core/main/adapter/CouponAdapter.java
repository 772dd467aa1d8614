/*
 * ListView adapter for coupon items. Each row shows an image, a status icon, a title, a price
 * followed by a 券后价 label, the coupon value and the receive deadline. getView recycles rows
 * through a CouponHolder tag and passes them to bindCoupon, which subclasses can override along
 * with the price helpers. Three click targets open different links through UrlRouter; each also
 * posts a CouponClickEvent on the default EventBus and logs its own analytics event. setCoupons
 * replaces the list and addCoupons appends; both notify the view.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.event.CouponClickEvent;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.UrlRouter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    protected Context context;
    protected List<MCouponModel> coupons;
    protected ImageLoader imageLoader;

    public CouponAdapter(Context context, List<MCouponModel> coupons, ImageLoader imageLoader) {
        this.coupons = coupons;
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null coupon list counts as zero rows.
        return coupons == null ? 0 : coupons.size();
    }

    public MCouponModel getCoupon(int position) {
        // No bounds check: position must be below getCount.
        return coupons.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mcoupon, null);
            holder = CouponHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponHolder) convertView.getTag();
        }
        MCouponModel coupon = getCoupon(position);

        bindCoupon(position, holder, coupon);
        return convertView;
    }

    /**
     * Caches a row's views once per inflated row, so rebinding skips findViewById.
     */
    public static class CouponHolder {
        TextView newTag; // 新标签
        NetworkImageView image; // 图片
        ImageView expiredIcon; // 过期标志

        TextView titleText; // 标题
        TextView priceText; // 售价
        LinearLayout couponLayout; // 优惠券信息布局
        TextView couponText; // 优惠券面额
        TextView buyButton; // 立即购买按钮
        TextView receiveText; // 领取期限
        TextView topText; // 置顶

        public static CouponHolder create(View view) {
            CouponHolder holder = new CouponHolder();
            holder.newTag = (TextView) view.findViewById(R.id.new_tv);
            holder.image = (NetworkImageView) view.findViewById(R.id.img_nv);
            holder.expiredIcon = (ImageView) view.findViewById(R.id.expired_iv);
            holder.titleText = (TextView) view.findViewById(R.id.title_tv);
            holder.priceText = (TextView) view.findViewById(R.id.price_tv);
            holder.couponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
            holder.couponText = (TextView) view.findViewById(R.id.coupon2_tv);
            holder.buyButton = (TextView) view.findViewById(R.id.buy_tv);
            holder.receiveText = (TextView) view.findViewById(R.id.receive_tv);
            holder.topText = (TextView) view.findViewById(R.id.top_tv);
            return holder;
        }

    }

    /**
     * 绑定MList数据
     *
     * @param position 位置
     * @param holder   控件缓存对象
     * @param coupon   数据实体
     */
    protected void bindCoupon(final int position, CouponHolder holder, final MCouponModel coupon) {
        // 网络状态判断
        int imgType = PrefsHelper.getIntIn(context, "show_img", "userConfig");
        // Only the placeholder changes here: on Wi-Fi, or when the show_img preference is 0, the
        // preload drawable is shown, otherwise the error drawable. setImageUrl below starts the
        // load in both cases.
        if (NetworkUtils.getNetworkType(context).equals("WIFI") || imgType == 0) {// WIFI或流量下自动加载图片
            holder.image.setDefaultImageResId(R.drawable.publish_preload_ic);
        } else {//流量下不自动加载图片
            holder.image.setDefaultImageResId(R.drawable.img_error_square);
        }

        holder.image.setErrorImageResId(R.drawable.img_error_square);
        // Reads the image from coupons.get(position), the same object that getView passed in as
        // coupon.
        holder.image.setImageUrl(coupons.get(position).getImg(), imageLoader);
        // 过期判断
        switch (coupon.getStatus()) {
            // Status values other than 0, 1 and 2 leave the icon as it was.
            case 0:// 未过期
                holder.expiredIcon.setImageDrawable(null);
                break;
            case 1:// 已抢光
                holder.expiredIcon.setImageResource(R.drawable.expressnews_ic_soldout);
                break;
            case 2:
                holder.expiredIcon.setImageResource(R.drawable.expressnews_ic_increase);
                break;
        }
        // 标题
        holder.titleText.setText(coupon.getTitle());
        // 价格
        setPriceSymbol(holder.priceText);
        // setPriceSymbol has already reset the text to a small ￥, so the append builds ￥, then the
        // price, then the label; for example, price "9.9" gives "￥9.9 券后价".
        holder.priceText.append(coupon.getPrice());
        // 后加价
        appendAfterCoupon(holder.priceText);
        // 优惠券
        holder.couponText.setText(coupon.getValue() + "券");
        // 截止期限
        holder.receiveText.setText(coupon.getReceive());
        // Read coupons get the lighter title colour and unread ones the dark colour. Both branches
        // set a colour, so a recycled row does not keep the previous coupon's colour.
        if (coupon.hasRead()) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_a6a4b2));
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_333333));
        }
        // The coupon area opens the ticket link, the buy button opens the url, and the image opens
        // imglink. All three post the same CouponClickEvent but log different analytics events.
        holder.couponLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UrlRouter.open(context, coupon.getTicket());
                EventBus.getDefault().post(new CouponClickEvent(coupon));
                AnalyticsHelper.onEvent(context, "mqphb_lq");
            }
        });
        holder.buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UrlRouter.open(context, coupon.getUrl());
                EventBus.getDefault().post(new CouponClickEvent(coupon));
                AnalyticsHelper.onEvent(context, "mqphb_gm");
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to getUrl when getImglink is null or empty.
                UrlRouter.open(context, TextUtils.isEmpty(coupon.getImglink()) ? coupon.getUrl() : coupon.getImglink());
                EventBus.getDefault().post(new CouponClickEvent(coupon));
                AnalyticsHelper.onEvent(context, "mqphb_tp");
            }
        });
    }

    protected void setPriceSymbol(TextView priceText) {
        SpannableString span = new SpannableString("￥");
        // The span covers only the single ￥ character, at 12dp.
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(span);
    }

    public void setCoupons(List<MCouponModel> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    protected void appendAfterCoupon(TextView priceText) {
        // The range 0 to 4 covers the whole label: the leading space plus three characters, in
        // 10dp and the textcolor_ff7f84 colour.
        SpannableString span = new SpannableString(" 券后价");
        span.setSpan(new AbsoluteSizeSpan(10, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textcolor_ff7f84)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.append(span);
    }

    public void addCoupons(List<MCouponModel> coupons) {
        // The list is created on the first append if none exists.
        if (this.coupons == null)
            this.coupons = new ArrayList<>();

        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

}
