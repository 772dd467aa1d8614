/*
 * Binds home-list coupon rows in a RecyclerView and keeps their countdown text current.
 * onCreateViewHolder inflates one row layout and wraps it in a HomeCouponHolder. onBindViewHolder
 * passes each item to bindItem, which fills the image, prices, labels, button visibility and
 * ranking badge. Rows whose item needs a countdown are recorded in a weak map of holders, and
 * refreshCountdowns later walks that map to rewrite only the countdown text. setItems empties the
 * map, and the public paused flag makes refreshCountdowns return without work while it is set.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HomeCouponAdapter extends BaseRecyclerAdapter<HomeModel.DataBean, RecyclerView.ViewHolder> {
    /**
     * Set from outside; while true, refreshCountdowns returns without touching any row.
     */
    public boolean paused = false;
    /**
     * Read once at construction and replaceable through setNetworkType; bindItem passes it to
     * ImageHelper.setDefaultImage on every bind.
     */
    private String networkType;
    /**
     * Used as a weak set of holders that show a countdown: a key drops out when its holder is
     * garbage collected, and every value is the same notifyFlag object, which only marks
     * membership.
     */
    private WeakHashMap<HomeCouponHolder, Object> pendingHolders = new WeakHashMap<>();
    private Object notifyFlag = new Object();

    public HomeCouponAdapter(Context context, List<HomeModel.DataBean> items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
        networkType = NetworkUtils.getNetworkType(context);
    }

    /**
     * Chooses the countdown line colour. Type 2 colours by status: 0 gives 18cc80, 2 gives f54e54,
     * and any other status gives 757380. Type 5 always gives 18cc80, and every other type gives
     * 757380. For example, type 2 with status -1 returns 757380.
     */
    private int statusColor(int type, HomeModel.DataBean bean) {
        if (type == 2) {
            if (bean.getStatus() == 0) {
                return ContextCompat.getColor(this.context, R.color.textcolor_18cc80);
            } else if (bean.getStatus() == -1) {
                return ContextCompat.getColor(this.context, R.color.textcolor_757380);
            } else if (bean.getStatus() == 2) {
                return ContextCompat.getColor(this.context, R.color.textcolor_f54e54);
            } else {
                return ContextCompat.getColor(this.context, R.color.textcolor_757380);
            }
        } else if (type == 5) {
            return ContextCompat.getColor(this.context, R.color.textcolor_18cc80);
        } else {
            return ContextCompat.getColor(this.context, R.color.textcolor_757380);
        }
    }

    /**
     * Writes the time left until the timestamp held in remark2, or a fixed text once the span is
     * zero. Type 2 uses the ending wording and type 5 the starting wording.
     */
    private void bindCountdown(int type, TextView countdownText, HomeModel.DataBean bean) {
        String text = null;
        if (type == 2) {
            long endTimestamp = 0;
            try {
                // A missing or non-numeric remark2 is swallowed here, which leaves endTimestamp at
                // 0 for spanUntil.
                endTimestamp = Long.parseLong(bean.getRemark2());
            } catch (Exception e) {
            }
            TimeFormatter.TimeSpan span = TimeFormatter.spanUntil(endTimestamp);
            if (span.isZero()) {
                text = "已结束";
            } else {
                text = TimeFormatter.format(span) + "后结束";
            }
        } else if (type == 5) {
            long endTimestamp = 0;
            try {
                endTimestamp = Long.parseLong(bean.getRemark2());
            } catch (Exception e) {
            }
            TimeFormatter.TimeSpan span = TimeFormatter.spanUntil(endTimestamp);
            if (span.isZero()) {
                text = "已开始";
            } else {
                text = TimeFormatter.format(span) + "后开始";
            }

        }
        // For a type other than 2 or 5, text stays null; the callers in this class pass only those
        // two types.
        countdownText.setText(text);
    }

    /**
     * Stores the item on the holder so refreshCountdown can read it again later. The holder is
     * registered for refreshes under the same type/status test that bindItem uses to choose a
     * countdown.
     */
    private void bindHolder(int type, HomeCouponHolder holder, HomeModel.DataBean bean) {
        holder.setBean(bean);
        if ((type == 2 && bean.getStatus() == 2) || type == 5) {
            pendingHolders.put(holder, notifyFlag);
        }
    }

    /**
     * Fills every view of one row from its item and adapter position; the parsed type drives the
     * labels, price styling and countdown choice.
     */
    private void bindItem(int position, HomeModel.DataBean bean, HomeCouponHolder holder) {
        int type = 0;
        try {
            // An unparsable type leaves 0, which matches no case in the switch below and takes the
            // plain-text path for the bottom line.
            type = Integer.parseInt(bean.getType());
        } catch (Exception e) {
        }

        // The default image is chosen from networkType before the load starts.
        ImageHelper.setDefaultImage(this.context, holder.image, this.networkType);
        holder.image.loadImage(bean.getImg(), this.imageLoader);

        holder.title.setText(bean.getTitle());
        holder.subTitle.setText(bean.getTitle2());
        setPrice(type, holder.price, holder.price2, bean.getPrice(), bean.getPrice2());

        // Status -1 shows the invalid overlay icon; any other status hides it.
        if (bean.getStatus() == -1) {
            ViewUtil.setVisibilityIfChanged(holder.invalidIcon, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.invalidIcon, View.GONE);
        }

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
            default:
                break;
        }

        String flag = bean.getFlag();
        // Each of the three buttons is tied to one flag value ("0", "1" or "2"), with GONE passed
        // for the non-matching case, so at most one button matches. A null flag or any other value
        // matches none of them.
        ViewUtil.setVisibleOrElse(holder.notifyButton, "0".equals(flag), View.GONE);
        ViewUtil.setVisibleOrElse(holder.cancelNotifyButton, "1".equals(flag), View.GONE);
        ViewUtil.setVisibleOrElse(holder.button, "2".equals(flag), View.GONE);

        holder.leftBottom1.setText(bean.getRemark());

        // Type 2 with status 2, and every type 5 item, show a live countdown; all other items show
        // remark2 as plain text.
        if ((type == 2 && bean.getStatus() == 2) || type == 5) {
            bindCountdown(type, holder.leftBottom2, bean);
        } else {
            holder.leftBottom2.setText(bean.getRemark2());
        }

        // The colour is set on every bind, not only for countdown rows, so a recycled row never
        // keeps the previous item's colour.
        holder.leftBottom2.setTextColor(statusColor(type, bean));

        // The tag icon is hidden for every row.
        ViewUtil.setVisibilityIfChanged(holder.tagIcon, View.GONE);

        // Runs after the bottom text is written; the holder is registered only when that text was
        // a countdown.
        bindHolder(type, holder, bean);

        if (bean.isHasRead()) {
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.textcolor_a6a4b2));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.textcolor_333333));
        }

        // The last adapter position hides its divider; with 10 items, for example, position 9 has
        // no divider.
        if (position == getItemCount() - 1) {
            ViewUtil.setVisibilityIfChanged(holder.divider, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.divider, View.VISIBLE);
        }

        // Positions 0, 1 and 2 get the top1, top2 and top3 badges; every later position hides the
        // badge.
        if (position == 0) {
            ViewUtil.setVisibilityIfChanged(holder.topNumIcon, View.VISIBLE);
            holder.topNumIcon.setImageResource(R.drawable.top1);
        } else if (position == 1) {
            ViewUtil.setVisibilityIfChanged(holder.topNumIcon, View.VISIBLE);
            holder.topNumIcon.setImageResource(R.drawable.top2);
        } else if (position == 2) {
            ViewUtil.setVisibilityIfChanged(holder.topNumIcon, View.VISIBLE);
            holder.topNumIcon.setImageResource(R.drawable.top3);
        } else {
            ViewUtil.setVisibilityIfChanged(holder.topNumIcon, View.GONE);
        }

        // Click handling for the row and its three buttons is handed to bindClickListeners
        // together with the position.
        bindClickListeners(position, holder.rootView, holder.button, holder.notifyButton, holder.cancelNotifyButton);
    }

    /**
     * Recomputes only the countdown text from the bean last bound to this holder. The type/status
     * test is repeated because a recycled holder may now show an item without a countdown, and
     * such a holder is left as it is.
     */
    private void refreshCountdown(HomeCouponHolder holder) {
        HomeModel.DataBean bean = holder.bean;
        if ("2".equals(bean.getType()) && bean.getStatus() == 2) {
            bindCountdown(2, holder.leftBottom2, bean);
        } else if ("5".equals(bean.getType())) {
            bindCountdown(5, holder.leftBottom2, bean);
        }
    }

    /**
     * Builds the current price as a yuan sign sized 12dp followed by text, and shows text2 as the
     * second price. That second price is struck through only for type 3. The strike flag is reset
     * for other types because it lives on the TextView's paint and would otherwise carry over to
     * recycled rows.
     */
    protected void setPrice(int type, TextView price, TextView price2, String text, String text2) {
        SpannableString ss = new SpannableString("￥");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        // The span covers only the single sign character, so the appended price keeps the view's
        // normal size.
        ss.setSpan(ass, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(ss);
        price.append(text);
        price2.setText(text2);
        if (type == 3) {
            price2.getPaint().setStrikeThruText(true);
        } else {
            price2.getPaint().setStrikeThruText(false);
        }
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Replacing the items drops every registered holder, so countdown refreshes apply only to rows
     * bound after this call.
     */
    @Override
    public void setItems(List<HomeModel.DataBean> items, LoadMoreWrapper loadMoreWrapper) {
        super.setItems(items, loadMoreWrapper);
        pendingHolders.clear();
    }

    /**
     * Does nothing while paused; otherwise it rewrites the countdown of every holder still in the
     * weak map.
     */
    public void refreshCountdowns() {
        if (paused) {
            return;
        }

        for (Map.Entry<HomeCouponHolder, Object> entry : pendingHolders.entrySet()) {
            refreshCountdown(entry.getKey());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only HomeCouponHolder instances,
        // whatever the viewType.
        HomeCouponHolder itemHolder = (HomeCouponHolder) holder;
        HomeModel.DataBean bean = getItem(position);
        bindItem(position, bean, itemHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type; attachToRoot is false so the RecyclerView attaches
        // the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popular_coupon_new, parent, false);
        return HomeCouponHolder.create(itemView);
    }

    /**
     * Caches the row's subviews, looked up once in create, plus the last bound bean that
     * refreshCountdown reads.
     */
    static class HomeCouponHolder extends RecyclerView.ViewHolder {
        MyNetworkImageView image;
        ImageView invalidIcon;
        TextView title;
        TextView subTitle;
        TextView price;
        TextView price2;
        TextView leftBottom1Header;
        TextView leftBottom1;
        TextView leftBottom2Header;
        TextView leftBottom2;
        TextView button;
        TextView notifyButton;
        TextView cancelNotifyButton;
        HomeModel.DataBean bean;
        ImageView tagIcon;
        View rootView;
        View divider;
        ImageView topNumIcon;

        public HomeCouponHolder(View itemView) {
            super(itemView);
        }

        public void setBean(HomeModel.DataBean bean) {
            this.bean = bean;
        }

        /**
         * Builds a holder and resolves every subview by id from the inflated row; rootView is the
         * row view itself.
         */
        static HomeCouponHolder create(View itemView) {
            final HomeCouponHolder holder = new HomeCouponHolder(itemView);
            holder.rootView = itemView;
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
            holder.notifyButton = (TextView) itemView.findViewById(R.id.tv_btn_notify);
            holder.cancelNotifyButton = (TextView) itemView.findViewById(R.id.tv_btn_cancel_notify);
            holder.tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            holder.divider = itemView.findViewById(R.id.divider);
            holder.topNumIcon = (ImageView) itemView.findViewById(R.id.iv_top_num);

            return holder;
        }
    }

}
