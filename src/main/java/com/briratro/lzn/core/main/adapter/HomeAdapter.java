/*
 * Binds home-feed DataBean items into a RecyclerView with two row kinds: items of type "4" use the
 * goods-coupon layout with up to three shop products, and every other item uses the ticket layout.
 * Ticket rows whose type is 2 with status 2, or whose type is 5, register their holder in
 * pendingHolders. refreshCountdowns later rewrites the countdown text of each registered holder
 * from the DataBean stored in that holder, and does nothing while paused is true. setItems clears
 * the registry, and holders register again as they are bound.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.core.main.model.HomeModel.DataBean;
import com.briratro.lzn.core.main.model.HomeModel.Shop;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 主页的适配器
 */
public class HomeAdapter extends BaseRecyclerAdapter<DataBean, RecyclerView.ViewHolder> {
    /**
     * Public flag set by callers; while true, refreshCountdowns returns without touching any row.
     */
    public boolean paused = false;

    /**
     * Read from NetworkUtils at construction and replaceable through setChannelId; passed to the
     * placeholder helper for ticket images and product images.
     */
    private String channelId;
    /**
     * Used as a set of holders with weak keys, so the map does not keep holders alive. A holder
     * stays in the map after it is rebound to another item; refreshCountdown rechecks the holder's
     * current data, so it only rewrites countdown items.
     */
    private WeakHashMap<TicketOrderHolder, Object> pendingHolders = new WeakHashMap<TicketOrderHolder, Object>();
    /**
     * One shared value for every entry; only the keys matter.
     */
    private Object pendingMarker = new Object();
    private final int TYPE_TICKET = 0;
    private final int TYPE_GOOD_COUPON = 1;

    public HomeAdapter(Context context, List<DataBean> models, ImageLoader imageLoader) {
        super(context, models, imageLoader);
        channelId = NetworkUtils.getChannel(context);
    }

    @Override
    public void setItems(List<DataBean> items, LoadMoreWrapper callback) {
        super.setItems(items, callback);
        pendingHolders.clear();
    }

    /**
     * Target time comes from remark2 parsed as a long; text that fails to parse leaves endTime at
     * 0, and the span is computed from that. Type 2 shows an end countdown and type 5 a start
     * countdown. Any other type leaves remark2Content null, and TextView shows null as empty text.
     */
    private void bindCountdown(int type, TextView remark2, DataBean remarkData) {
        long endTime = 0L;
        String remark2Content = null;
        if (type == 2) {
            try {// 抢购的倒计时
                endTime = Long.parseLong(remarkData.getRemark2());
            } catch (Exception ignored) {
            }
            TimeFormatter.TimeSpan span = TimeFormatter.spanUntil(endTime);
            if (span.isZero()) {
                remark2Content = "已结束";
            } else {
                remark2Content = TimeFormatter.format(span) + "后结束";
            }

        } else if (type == 5) {
            try {// 抢购开始倒计时
                endTime = Long.parseLong(remarkData.getRemark2());
            } catch (Exception ignored) {
            }
            TimeFormatter.TimeSpan span = TimeFormatter.spanUntil(endTime);
            if (span.isZero()) {
                remark2Content = "已开始";
            } else {
                remark2Content = TimeFormatter.format(span) + "后开始";
            }
        }

        remark2.setText(remark2Content);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the string "4" selects the goods-coupon layout; any other type, including null,
        // gets the ticket layout.
        DataBean item = getItem(position);
        String type = item.getType();
        if ("4".equals(type)) {
            return TYPE_GOOD_COUPON;
        }
        return TYPE_TICKET;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed here, so each cast matches the holder class that
        // onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TICKET: {
                DataBean data = getItem(position);
                bindTicket(position, data, (TicketOrderHolder) holder);
                break;
            }
            case TYPE_GOOD_COUPON: {
                DataBean data = getItem(position);
                bindGoodCoupon(position, data, (GoodCouponHolder) holder);
                break;
            }
        }
    }

    /**
     * Binds a goods-coupon row: title, subtitle, main image, up to three shop products, tag icon,
     * dividers, and a click listener on contentLayout only.
     */
    private void bindGoodCoupon(int position, DataBean data, GoodCouponHolder holder) {
        holder.title.setText(data.getTitle());
        holder.subtitle.setText(data.getTitle2());
        ImageHelper.setFadePlaceholder(context, holder.image);
        holder.image.setImage(data.getImg(), imageLoader);

        List<Shop> shops = data.getShops();
        // With no shops the whole product strip is hidden, and the slot loop is skipped.
        if (shops == null || shops.isEmpty()) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);

            // Always fills exactly three slots, and shops past the third are ignored. With two
            // shops, slots 0 and 1 are shown and slot 2 is INVISIBLE, so it keeps its space and
            // the shown products stay in place.
            for (int i = 0; i < 3; i++) {
                Shop shop = null;
                if (i < shops.size()) {
                    shop = shops.get(i);
                }

                if (shop == null) {
                    holder.productLayouts[i].setVisibility(View.INVISIBLE);
                } else {
                    holder.productLayouts[i].setVisibility(View.VISIBLE);
                    ImageHelper.setPlaceholderForChannel(context, holder.productImages[i], channelId);
                    holder.productImages[i].setImage(shop.getImg(), imageLoader);
                    String title = shop.getTitle1();
                    holder.productTitles[i].setText(title);
                    // setPriceSpan runs before append, so the shop's title2 comes after whatever
                    // setPriceSpan writes.
                    setPriceSpan(holder.productPrices[i], 11);
                    holder.productPrices[i].append(shop.getTitle2());
                }
            }
        }

        ImageHelper.setTagImage(holder.tagIcon, data.getTag());

        bindDividers(position, holder, data);

        bindClickListeners(position, holder.contentLayout);
    }

    /**
     * A type that fails to parse stays 0. Type 0 matches no case in bindTicketButton and gets the
     * default colour from getStatusColor.
     */
    private void bindTicket(int position, DataBean data, TicketOrderHolder holder) {
        int type = 0;
        try {
            type = Integer.parseInt(data.getType());
        } catch (Exception ignored) {
        }

        ImageHelper.setPlaceholderForChannel(context, holder.image, channelId);
        holder.image.setCrossFadeEnable(true);
        holder.image.setImage(data.getImg(), imageLoader);
        holder.title.setText(data.getTitle());
        holder.subtitle.setText(data.getTitle2());
        setPriceText(type, holder.price, holder.oldPrice, data.getPrice(), data.getPrice2());
        if (data.getStatus() == -1) {
            ViewUtil.setVisibilityIfChanged(holder.invalidBadge, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.invalidBadge, View.GONE);
        }

        bindTicketButton(position, data, holder, type);

        holder.leftBottom1.setText(data.getRemark());
        // && binds tighter than ||, so this reads as (type 2 and status 2) or type 5.
        // bindTicketHolder and refreshCountdown test the same condition, and all three must stay
        // in step.
        if (type == 2 && data.getStatus() == 2 || type == 5) {
            bindCountdown(type, holder.leftBottom2, data);
        } else {
            // Rows with no countdown show remark2 as plain text.
            holder.leftBottom2.setText(data.getRemark2());
        }
        holder.leftBottom2.setTextColor(getStatusColor(type, data));

        ImageHelper.setTagImage(holder.tagIcon, data.getTag());

        // Runs on every bind because refreshCountdown reads holder.data, not the adapter position.
        bindTicketHolder(type, holder, data);

        // Read items get the textcolor_a6a4b2 title colour and unread items textcolor_333333; both
        // branches set it because rows are recycled.
        if (data.isHasRead()) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_a6a4b2));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_333333));

        }
        // The divider is hidden only on the row at getItemCount() - 1.
        if (position == getItemCount() - 1) {
            ViewUtil.setVisibilityIfChanged(holder.divider, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.divider, View.VISIBLE);
        }
        bindClickListeners(position, holder.rootView, holder.button, holder.notifyButton, holder.cancelNotifyButton);
    }

    /**
     * Sets the two header labels and the button label for ticket types 1, 2, 3 and 5; types 2 and
     * 5 use the same labels.
     */
    private void bindTicketButton(int position, DataBean data, TicketOrderHolder holder, int type) {
        switch (type) {
            case 1:
                holder.leftBottom1Header.setText("券");
                holder.leftBottom2Header.setText("抢");
                holder.button.setText("领券抢购");
                break;
            case 2:
                holder.leftBottom1Header.setText("限");
                holder.leftBottom2Header.setText("时");
                holder.button.setText("前往抢购");
                break;
            case 3:
                holder.leftBottom1Header.setText("折");
                holder.leftBottom2Header.setText("抢");
                holder.button.setText("前往抢购");
                break;
            case 5:
                holder.leftBottom1Header.setText("限");
                holder.leftBottom2Header.setText("时");
                holder.button.setText("前往抢购");
                break;
        }

        // flag picks a button: "0" the notify button, "1" the cancel-notify button, "2" the main
        // button. Each visibility depends only on its own comparison, with View.GONE as the other
        // state, so any other flag matches none of them.
        String flag = data.getFlag();

        ViewUtil.setVisibleOrElse(holder.notifyButton, "0".equals(flag), View.GONE);
        ViewUtil.setVisibleOrElse(holder.cancelNotifyButton, "1".equals(flag), View.GONE);
        ViewUtil.setVisibleOrElse(holder.button, "2".equals(flag), View.GONE);
    }

    // 记录需要刷新倒计时的条目
    private void bindTicketHolder(int type, TicketOrderHolder holder, DataBean data) {
        holder.setData(data);

        if (type == 2 && data.getStatus() == 2
                || type == 5) {
            // Putting a key that is already present only replaces its value, so binding the same
            // holder again adds no entry.
            pendingHolders.put(holder, pendingMarker);
        }
    }

    /**
     * getItem(position - 1) is asked for -1 on the first row, so this code expects getItem to
     * return null outside the list.
     */
    private void bindDividers(int position, GoodCouponHolder holder, DataBean data) {
        DataBean data1 = getItem(position - 1);
        if (data1 == null) {
            ViewUtil.setVisibilityIfChanged(holder.headerDivider, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.headerDivider, View.VISIBLE);
        }

        DataBean data2 = getItem(position + 1);
        // The bottom divider is hidden when there is no next item or the next item is also a
        // goods-coupon row.
        if (data2 == null || "4".equals(data2.getType())) {
            ViewUtil.setVisibilityIfChanged(holder.bottomDivider, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.bottomDivider, View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // default falls through to TYPE_TICKET, so an unknown view type gets the ticket
            // layout.
            default:
            case TYPE_TICKET: {
                // Inflated against the parent without attaching, so the XML layout params of the
                // row root apply.
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_ticket_orders, parent, false);
                TicketOrderHolder holder = TicketOrderHolder.create(root);
                return holder;
            }
            case TYPE_GOOD_COUPON: {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_good_coupons, parent, false);
                GoodCouponHolder holder = GoodCouponHolder.create(root);
                return holder;
            }
        }
    }

    /**
     * Holders enter the map only through bindTicketHolder, which first stores their data. Here the
     * type is compared as a string instead of the parsed int used at bind time.
     */
    private void refreshCountdown(TicketOrderHolder holder) {
        DataBean data = holder.data;
        if ("2".equals(data.getType()) && data.getStatus() == 2) {
            bindCountdown(2, holder.leftBottom2, holder.data);
        } else if ("5".equals(data.getType())) {
            bindCountdown(5, holder.leftBottom2, holder.data);
        }
    }

    /**
     * For type 3 with p1 "9.9" and p2 "19.9", price shows "￥9.9" with the yen sign at 12dp, and
     * price2 shows "19.9" struck through.
     */
    protected void setPriceText(int type, TextView price, TextView price2, String p1, String p2) {
        SpannableString p1String = new SpannableString("￥");
        // The span covers only index 0, the single yen character, and 12 with true means 12dp.
        p1String.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(p1String);
        price.append(p1);
        price2.setText(p2);
        // The strike-through flag lives on the TextView's paint, so it is set or cleared on every
        // bind; otherwise a recycled row would keep it.
        if (type == 3) {
            price2.getPaint().setStrikeThruText(true);
        } else {
            price2.getPaint().setStrikeThruText(false);
        }
    }

    /**
     * Type 2 maps status 0 to textcolor_18cc80, status 2 to textcolor_f54e54, and -1 or any other
     * status to textcolor_757380. Type 5 always gets textcolor_18cc80, and every other type gets
     * textcolor_757380.
     */
    private int getStatusColor(int type, DataBean data) {
        if (type == 2) {// 抢购
            if (data.getStatus() == 0) {
                return ContextCompat.getColor(context, R.color.textcolor_18cc80);
            } else if (data.getStatus() == -1) {
                return ContextCompat.getColor(context, R.color.textcolor_757380);
            } else if (data.getStatus() == 2) {
                return ContextCompat.getColor(context, R.color.textcolor_f54e54);
            } else {
                return ContextCompat.getColor(context, R.color.textcolor_757380);
            }
        } else if (type == 5) {// 预约抢购
            return ContextCompat.getColor(context, R.color.textcolor_18cc80);
        }

        return ContextCompat.getColor(context, R.color.textcolor_757380);
    }


    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Sets TextView text, so it belongs on the Android main thread. The weak map may drop
     * collected holders while it is iterated.
     */
    public void refreshCountdowns() {
        if (paused) {
            return;
        }

        Iterator<Map.Entry<TicketOrderHolder, Object>> iterator = pendingHolders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TicketOrderHolder, Object> next = iterator.next();
            refreshCountdown(next.getKey());
        }
    }

    static class TicketOrderHolder extends RecyclerView.ViewHolder {
        MyNetworkImageView image;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView oldPrice;
        ImageView tagIcon;
        ImageView invalidBadge;

        TextView leftBottom1Header;
        TextView leftBottom1;
        TextView leftBottom2Header;
        TextView leftBottom2;
        TextView button;
        TextView notifyButton;
        TextView cancelNotifyButton;
        View rootView;

        View divider;

        /**
         * The item last bound to this holder; refreshCountdown reads it to rebuild the countdown
         * text without a position.
         */
        DataBean data;

        public TicketOrderHolder(View itemView) {
            super(itemView);
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Looks up every child view once per inflated row, so binding never calls findViewById.
         */
        static TicketOrderHolder create(View rootView) {
            TicketOrderHolder holder = new TicketOrderHolder(rootView);
            holder.rootView = rootView;
            holder.image = (MyNetworkImageView) rootView.findViewById(R.id.iv_image);
            holder.invalidBadge = (ImageView) rootView.findViewById(R.id.iv_invalid);
            holder.title = (TextView) rootView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
            holder.price = (TextView) rootView.findViewById(R.id.tv_price);
            holder.oldPrice = (TextView) rootView.findViewById(R.id.tv_price2);
            holder.leftBottom1Header = (TextView) rootView.findViewById(R.id.tv_left_bottom1_header);
            holder.leftBottom1 = (TextView) rootView.findViewById(R.id.tv_left_bottom1);
            holder.leftBottom2Header = (TextView) rootView.findViewById(R.id.tv_left_bottom2_header);
            holder.leftBottom2 = (TextView) rootView.findViewById(R.id.tv_left_bottom2);
            holder.button = (TextView) rootView.findViewById(R.id.tv_button);
            holder.notifyButton = (TextView) rootView.findViewById(R.id.tv_btn_notify);
            holder.cancelNotifyButton = (TextView) rootView.findViewById(R.id.tv_btn_cancel_notify);
            holder.tagIcon = (ImageView) rootView.findViewById(R.id.iv_tag);
            holder.divider = rootView.findViewById(R.id.divider);

            return holder;
        }
    }


    static class GoodCouponHolder extends RecyclerView.ViewHolder {

        MyNetworkImageView image;
        TextView title;
        TextView subtitle;
        View bottomDivider;
        View headerDivider;

        LinearLayout[] productLayouts;
        SquareNetworkImageView[] productImages;
        TextView[] productTitles;
        TextView[] productPrices;
        ImageView tagIcon;
        LinearLayout bottomLayout;
        View contentLayout;
        View rootView;

        public GoodCouponHolder(View itemView) {
            super(itemView);
        }

        static GoodCouponHolder create(View rootView) {
            GoodCouponHolder holder = new GoodCouponHolder(rootView);
            holder.rootView = rootView;
            holder.image = (MyNetworkImageView) rootView.findViewById(R.id.iv_image);
            holder.title = (TextView) rootView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) rootView.findViewById(R.id.tv_title2);
            holder.bottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
            holder.tagIcon = (ImageView) rootView.findViewById(R.id.iv_tag);

            LinearLayout product1Layout = (LinearLayout) rootView.findViewById(R.id.layout_product1);
            SquareNetworkImageView product1Image = (SquareNetworkImageView) rootView.findViewById(R.id.iv_product1);
            TextView product1Title = (TextView) rootView.findViewById(R.id.tv_product1_title);
            TextView product1Price = (TextView) rootView.findViewById(R.id.tv_product1_price);

            LinearLayout product2Layout = (LinearLayout) rootView.findViewById(R.id.layout_product2);
            SquareNetworkImageView product2Image = (SquareNetworkImageView) rootView.findViewById(R.id.iv_product2);
            TextView product2Title = (TextView) rootView.findViewById(R.id.tv_product2_title);
            TextView product2Price = (TextView) rootView.findViewById(R.id.tv_product2_price);

            LinearLayout product3Layout = (LinearLayout) rootView.findViewById(R.id.layout_product3);
            SquareNetworkImageView product3Image = (SquareNetworkImageView) rootView.findViewById(R.id.iv_product3);
            TextView product3Title = (TextView) rootView.findViewById(R.id.tv_product3_title);
            TextView product3Price = (TextView) rootView.findViewById(R.id.tv_product3_price);

            // Each of the four arrays holds the three product slots in order 1 to 3. Their length
            // must match the three-slot loop in bindGoodCoupon.
            holder.productLayouts = new LinearLayout[]{
                    product1Layout, product2Layout, product3Layout
            };
            holder.productImages = new SquareNetworkImageView[]{
                    product1Image, product2Image, product3Image
            };
            holder.productTitles = new TextView[]{
                    product1Title, product2Title, product3Title
            };

            holder.productPrices = new TextView[]{
                    product1Price, product2Price, product3Price
            };

            holder.headerDivider = rootView.findViewById(R.id.divider_header);
            holder.bottomDivider = rootView.findViewById(R.id.divider_bottom);
            holder.contentLayout = rootView.findViewById(R.id.layout_content);
            return holder;
        }
    }

}
