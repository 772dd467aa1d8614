/*
 * Binds home-feed entries to one of two row layouts. Entries whose type string is "4" use the
 * coupon layout with up to three product tiles; all others use the ticket layout with price,
 * status and time text. getView picks the layout through getItemViewType, inflates it and stores a
 * holder in the view tag on first use, then hands off to bindTicket or bindCoupon. Ticket rows of
 * type 2 with status 2, or of type 5, are registered in a weak map so that refreshAllTicketStates
 * can recompute their time text from the bean last set on each holder.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Rows come from BaseListAdapter through getItem, and the context and imageLoader passed to the
 * constructor are used by every bind method.
 */
public class HomeItemAdapter extends BaseListAdapter<HomeModel.DataBean> {

    /**
     * Caches the views of one coupon row. The three product slots are gathered into parallel
     * arrays indexed 0 to 2, so bindCoupon can fill them in one loop.
     */
    static class CouponHolder {
        public static CouponHolder fromView(View itemView) {
            CouponHolder holder = new CouponHolder();
            holder.image = (MyNetworkImageView) itemView.findViewById(R.id.iv_image);
            holder.title = (TextView) itemView.findViewById(R.id.tv_title);
            holder.title2 = (TextView) itemView.findViewById(R.id.tv_title2);
            holder.bottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
            holder.tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);

            LinearLayout layout1 = (LinearLayout) itemView.findViewById(R.id.layout_product1);
            SquareNetworkImageView image1 = (SquareNetworkImageView) itemView.findViewById(R.id.iv_product1);
            TextView product1Title = (TextView) itemView.findViewById(R.id.tv_product1_title);
            TextView product1Price = (TextView) itemView.findViewById(R.id.tv_product1_price);

            LinearLayout layout2 = (LinearLayout) itemView.findViewById(R.id.layout_product2);
            SquareNetworkImageView image2 = (SquareNetworkImageView) itemView.findViewById(R.id.iv_product2);
            TextView product2Title = (TextView) itemView.findViewById(R.id.tv_product2_title);
            TextView product2Price = (TextView) itemView.findViewById(R.id.tv_product2_price);

            LinearLayout layout3 = (LinearLayout) itemView.findViewById(R.id.layout_product3);
            SquareNetworkImageView image3 = (SquareNetworkImageView) itemView.findViewById(R.id.iv_product3);
            TextView product3Title = (TextView) itemView.findViewById(R.id.tv_product3_title);
            TextView product3Price = (TextView) itemView.findViewById(R.id.tv_product3_price);

            // Index i in each of these four arrays refers to the same product slot, so all four
            // must keep this order.
            holder.layouts = new LinearLayout[]{layout1, layout2, layout3};
            holder.productImages = new SquareNetworkImageView[]{image1, image2, image3};
            holder.productTitles = new TextView[]{product1Title, product2Title, product3Title};
            holder.productPrices = new TextView[]{product1Price, product2Price, product3Price};
            holder.headerDivider = itemView.findViewById(R.id.divider_header);
            holder.bottomDivider = itemView.findViewById(R.id.divider_bottom);
            holder.content = itemView.findViewById(R.id.layout_content);

            return holder;
        }

        MyNetworkImageView image;
        TextView title;
        TextView title2;
        LinearLayout bottomLayout;
        ImageView tagIcon;

        LinearLayout[] layouts;
        SquareNetworkImageView[] productImages;
        TextView[] productTitles;
        TextView[] productPrices;

        View headerDivider;
        View bottomDivider;
        View content;
    }

    /**
     * Caches the views of one ticket row together with the bean it was last bound to. The stored
     * bean lets refreshAllTicketStates rewrite the time text without going through getView.
     */
    static class TicketHolder {
        public static TicketHolder fromView(View itemView) {
            TicketHolder holder = new TicketHolder();

            holder.image = (MyNetworkImageView) itemView.findViewById(R.id.iv_image);
            holder.invalidIcon = (ImageView) itemView.findViewById(R.id.iv_invalid);
            holder.title = (TextView) itemView.findViewById(R.id.tv_title);
            holder.subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            holder.price = (TextView) itemView.findViewById(R.id.tv_price);
            holder.price2 = (TextView) itemView.findViewById(R.id.tv_price2);
            holder.leftBottom1Header = (TextView) itemView.findViewById(R.id.tv_left_bottom1_header);
            holder.leftBottom1 = (TextView) itemView.findViewById(R.id.tv_left_bottom1);
            holder.leftBottom2Header = (TextView) itemView.findViewById(R.id.tv_left_bottom2_header);
            holder.leftBottom2 = (TextView) itemView.findViewById(R.id.tv_left_bottom2);
            holder.button = (TextView) itemView.findViewById(R.id.tv_button);
            holder.tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);

            return holder;
        }

        /**
         * Called on every bind, because the holder is reused for other positions as the list
         * scrolls and the refresh reads this bean.
         */
        public void setBean(HomeModel.DataBean bean) {// 用以刷新View
            this.bean = bean;
        }

        MyNetworkImageView image;
        TextView title;
        TextView subTitle;
        ImageView tagIcon;
        ImageView invalidIcon;
        TextView price;
        TextView price2;
        TextView leftBottom1Header;
        TextView leftBottom1;
        TextView leftBottom2Header;
        TextView leftBottom2;
        TextView button;

        /**
         * Set by bindTicketState before the holder can enter boundHolders, so every holder the
         * refresh walks has a bean.
         */
        HomeModel.DataBean bean;
    }

    public HomeItemAdapter(Context context, List<HomeModel.DataBean> items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    /**
     * When true, refreshAllTicketStates returns without touching any row; callers set the flag
     * directly.
     */
    public boolean paused = false;

    /**
     * Serves only as the shared value stored in boundHolders; only the map's keys matter.
     */
    private Object lock = new Object();
    /**
     * Used as a weak set of ticket holders whose text depends on the clock. Weak keys let holders
     * of discarded rows drop out without explicit removal. A holder later rebound to an item
     * without a clock stays in the set, but its refresh then matches neither branch of
     * refreshTicketState and does nothing.
     */
    private WeakHashMap<TicketHolder, Object> boundHolders = new WeakHashMap<>();

    /**
     * Color of the second bottom-left line. For type 2: status 0 gives 18cc80, status 2 gives
     * f54e54, and -1 or any other status gives 757380. Type 5 always gives 18cc80, and every other
     * type gives 757380.
     */
    private int getStatusColor(int type, HomeModel.DataBean bean) {
        if (type == 2) {
            if (bean.getStatus() == 0) {
                return ContextCompat.getColor(context, R.color.textcolor_18cc80);
            } else if (bean.getStatus() == -1) {
                return ContextCompat.getColor(context, R.color.textcolor_757380);
            } else if (bean.getStatus() == 2) {
                return ContextCompat.getColor(context, R.color.textcolor_f54e54);
            } else {
                return ContextCompat.getColor(context, R.color.textcolor_757380);
            }
        } else if (type == 5) {
            return ContextCompat.getColor(context, R.color.textcolor_18cc80);
        } else {
            return ContextCompat.getColor(context, R.color.textcolor_757380);
        }
    }

    /**
     * The type string is parsed once. A missing or non-numeric type falls back to 0, which matches
     * no case of the label switch below and gets the grey status color. Example: type "2" with
     * status 2 takes the time path, is registered for refresh and is colored f54e54.
     */
    private void bindTicket(int position, View convertView, ViewGroup parent, HomeModel.DataBean item, TicketHolder holder) {
        int type = 0;
        try {
            type = Integer.parseInt(item.getType());
        } catch (Exception ignored) {
        }

        // The view may still hold another position's image after being recycled, so it is reset
        // before the new URL is loaded.
        ImageHelper.resetImage(context, holder.image);

        holder.image.loadImage(item.getImg(), imageLoader);

        holder.title.setText(item.getTitle());//标题
        holder.subTitle.setText(item.getTitle2());//副标题
        setPrice(type, holder.price, holder.price2, item.getPrice(), item.getPrice2());//价格

        // Only status -1 shows the invalid overlay. Both branches set the visibility, so a
        // recycled row does not keep the overlay from a previous item.
        if (item.getStatus() == -1) {
            ViewUtil.setVisibilityIfChanged(holder.invalidIcon, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.invalidIcon, View.GONE);
        }

        // Types other than 1, 2, 3 and 5 leave the header letters and the button text unchanged,
        // so a recycled row keeps whatever the previous item set.
        switch (type) {//去判断类型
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
        holder.leftBottom1.setText(item.getRemark());

        // This is the same condition bindTicketState uses. For these rows remark2 holds a time
        // that bindTimeText turns into text; otherwise remark2 is shown as it is.
        if ((type == 2 && item.getStatus() == 2) || type == 5) {
            bindTimeText(type, holder.leftBottom2, item);//剩余时间
        } else {
            holder.leftBottom2.setText(item.getRemark2());
        }
        // Set on every bind, because the time-text path and the plain-text path share this view.
        holder.leftBottom2.setTextColor(getStatusColor(type, item));//判断是否结束
        ImageHelper.setTagImage(holder.tagIcon, item.getTag());

        // Records the bean for every row and, for rows with time text, adds the holder to the
        // refresh set.
        bindTicketState(type, holder, item);

        if (item.isHasRead()) {//是否已经阅读
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_a6a4b2));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_333333));
        }

        setClickListeners(position, convertView, holder.button);
    }

    /**
     * Nothing is ever removed from the set here. refreshTicketState copes with that because it
     * rechecks the current bean before writing anything.
     */
    private void bindTicketState(int type, TicketHolder holder, HomeModel.DataBean item) {
        holder.setBean(item);
        if ((type == 2 && item.getStatus() == 2) || type == 5) {
            boundHolders.put(holder, lock);
        }
    }

    /**
     * Fills a coupon row: the two title lines, the main image, up to three product tiles from
     * getShops, the tag icon and the dividers. Only the content view is passed to
     * setClickListeners.
     */
    private void bindCoupon(int position, View convertView, ViewGroup parent, HomeModel.DataBean item, CouponHolder holder) {

        holder.title.setText(item.getTitle());
        holder.title2.setText(item.getTitle2());

        ImageHelper.resetNetworkImage(context, holder.image);
        //装载网络图片
        holder.image.loadImage(item.getImg(), imageLoader);

        List<HomeModel.Shop> shops = item.getShops();//获取精品商品列表
        // A null or empty shop list hides the whole bottom strip.
        if (shops != null && !shops.isEmpty()) {//如果精品商品不为空
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // Always walks three slots. Slots past the end of the list become INVISIBLE rather
            // than GONE, so the hidden slot still takes up its space in the row. Example: two
            // shops fill slots 0 and 1 and hide slot 2.
            for (int i = 0; i < 3; i++) {
                HomeModel.Shop shop;//选出的精品商品
                if (i < shops.size()) {
                    shop = shops.get(i);
                } else {
                    shop = null;
                }
                //商品不足三个时隐藏多余的方块
                if (shop == null) {
                    holder.layouts[i].setVisibility(View.INVISIBLE);
                } else {
                    holder.layouts[i].setVisibility(View.VISIBLE);

                    ImageHelper.resetImage(context, holder.productImages[i]);

                    // 显示图片
                    holder.productImages[i].loadImage(shop.getImg(), imageLoader);

                    // 商品标题
                    String productTitle = shop.getTitle1();
                    holder.productTitles[i].setText(productTitle);

                    // 商品价格
                    setPriceText(holder.productPrices[i], 11);
                    // The price is appended after whatever setPriceText wrote, so this line must
                    // follow that call.
                    holder.productPrices[i].append(shop.getTitle2());
                }
            }
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        ImageHelper.setTagImage(holder.tagIcon, item.getTag());

        // 分清楚何时显示线，何时不显示线
        bindCouponDividers(position, holder, item);

        setClickListeners(position, new View[]{
                holder.content
        });
    }
/**
 * 设置分割线的显示位置
 * */
    private void bindCouponDividers(int position, CouponHolder holder, HomeModel.DataBean item) {
        // The header line depends only on whether an item precedes this one, whatever that item's
        // type.
        if ((HomeModel.DataBean) getItem(position - 1) != null) {
            ViewUtil.setVisibilityIfChanged(holder.headerDivider, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.headerDivider, View.GONE);
        }

        // 下一项存在且不是优惠券时，底部显示线
        HomeModel.DataBean nextItem = getItem(position + 1);
        // Example: a coupon followed by a ticket shows its bottom line. For two coupons in a row,
        // only the second coupon's header line separates them.
        if (nextItem != null && !"4".equals(nextItem.getType())) {
            ViewUtil.setVisibilityIfChanged(holder.bottomDivider, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.bottomDivider, View.GONE);
        }
    }

    /**
     * Reads remark2 as a time and turns it into text through TimeFormatter.spanUntil. Type 2
     * counts down to an end, and type 5 counts down to a start. An unparseable remark2 becomes 0.
     * A zero span gives the finished wording; otherwise the formatted span gets the matching
     * suffix.
     */
    private void bindTimeText(int type, TextView textView, HomeModel.DataBean item) {//绑定到的时间
        String text = null;

        switch (type) {
            case 2:
                long etime = 0;
                try {
                    etime = Long.parseLong(item.getRemark2());
                } catch (Exception ignored) {
                }

                TimeFormatter.TimeSpan span = TimeFormatter.spanUntil(etime);
                if (span.isZero()) {
                    text = "已结束";
                } else {
                    text = TimeFormatter.format(span) + "后结束";
                }
                break;

            case 5:
                long stime = 0;
                try {
                    stime = Long.parseLong(item.getRemark2());//得到开始时间
                } catch (Exception ignored) {
                }

                TimeFormatter.TimeSpan span5 = TimeFormatter.spanUntil(stime);
                if (span5.isZero()) {
                    text = "已开始";
                } else {
                    text = TimeFormatter.format(span5) + "后开始";
                }
                break;
        }
        textView.setText(text);
    }

    /**
     * Re-derives the type from the bean's type string rather than from the parsed int. It rewrites
     * only the text of leftBottom2; the color stays as bindTicket set it.
     */
    private void refreshTicketState(TicketHolder holder) {
        HomeModel.DataBean item = holder.bean;
        if ("2".equals(item.getType()) && item.getStatus() == 2) {
            bindTimeText(2, holder.leftBottom2, holder.bean);
        } else if ("5".equals(item.getType())) {
            bindTimeText(5, holder.leftBottom2, holder.bean);
        }
    }

    /**
     * This class holds no timer, so callers must invoke this repeatedly for the times to advance.
     * It updates views directly, so calls belong on the main thread.
     */
    public void refreshAllTicketStates() {
        if (paused) {
            return;
        }

        for (Map.Entry<TicketHolder, Object> item : boundHolders.entrySet()) {
            refreshTicketState(item.getKey());
        }
    }

    /**
     * Writes a currency sign sized 12dp followed by the price string. The second view gets the
     * original price, struck through only for type 3. Both branches set the flag, because the
     * paint belongs to a view that may be recycled.
     */
    protected void setPrice(int type, TextView priceView, TextView originalPriceView, String priceStr, String originalPriceStr) {
        SpannableString span = new SpannableString("￥");
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(span);
        priceView.append(priceStr);

        originalPriceView.setText(originalPriceStr);
        if (type == 3) {
            originalPriceView.getPaint().setStrikeThruText(true);
        } else {
            originalPriceView.getPaint().setStrikeThruText(false);
        }

    }

    /**
     * The type string "4" selects the coupon layout (1). Everything else, including a null type,
     * uses the ticket layout (0). Both values must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if ("4".equals(getItem(position).getType())) {
            return 1;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        Object holder;

        // A holder is created only along with a freshly inflated view. A recycled convertView
        // already carries the holder for its layout, since ListView recycles views only within the
        // same view type.
        if (convertView == null) {
            switch (viewType) {
                case 0: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_ticket_orders, parent, false);
                    holder = TicketHolder.fromView(convertView);
                    break;
                }
                case 1: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_good_coupons, parent, false);
                    holder = CouponHolder.fromView(convertView);
                    break;
                }
                default: {
                    holder = null;
                    break;
                }
            }

            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }

        switch (viewType) {
            case 0:
                bindTicket(position, convertView, parent, getItem(position), (TicketHolder) holder);
                break;

            case 1:
                bindCoupon(position, convertView, parent, getItem(position), (CouponHolder) holder);
                break;
        }

        return convertView;
    }

    /**
     * Must cover both values returned by getItemViewType, 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Clearing the set drops every registered row; rows rejoin when the list binds them again
     * after the change.
     */
    @Override
    public void notifyDataSetChanged() {
        boundHolders.clear();
        super.notifyDataSetChanged();
    }
}
