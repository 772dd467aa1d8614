/*
 * Supplies banner pages to an auto-scrolling pager, one full-size network image per banner model.
 * getRealCount and getRealView work on the real banner list. Views are recycled through a
 * BannerHolder stored in the view tag. Each click opens the banner's URL through UrlRouter and
 * logs a "banner" analytics event with the parsed scheme. setBanners swaps the list and notifies
 * the pager.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.core.main.model.BannerModel;
import com.briratro.lzn.scheme.HuimScheme;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.autoscrollpage.AutoScrollViewPager;
import com.briratro.lzn.util.UrlRouter;

import java.util.List;

public class BannerPagerAdapter extends AutoScrollViewPager.InfiniteAdapter {
    private Context context;
    int index = 0;

    private List<BannerModel> banners;
    private ImageLoader imageLoader;

    public BannerPagerAdapter(Context context, List<BannerModel> banners, ImageLoader imageLoader) {
        this.context = context;
        this.banners = banners;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getRealCount() {
        // A null banner list counts as zero pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public View getRealView(final int position, View convertView, ViewGroup container) {
        BannerHolder holder;
        View item;
        // A new item gets its image view built once and kept in a tag holder; a recycled view
        // reuses its holder.
        if (convertView == null) {
            holder = new BannerHolder();
            item = new NetworkImageView(context);
            holder.image = (NetworkImageView) item;
            // The image fills the page and is stretched with FIT_XY, so banner images are not kept
            // at their aspect ratio.
            holder.image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            item.setTag(holder);
        } else {
            holder = (BannerHolder) convertView.getTag();
            item = convertView;
        }
        BannerModel banner = getBanner(position);
        holder.image.setImageUrl(banner.getImgUrl(), imageLoader);
        // A fresh listener is attached on every bind, replacing the one from whatever position the
        // view showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is looked up again at click time rather than captured at bind time;
                // an empty or null URL makes the click do nothing.
                String url = getBanner(position).getUrl();
                if (TextUtils.isEmpty(url))
                    return;
                UrlRouter.open(context, url);
                AnalyticsHelper.onEventWithParam(context, "banner", HuimScheme.parse(url));
            }
        });
        return item;
    }

    public BannerModel getBanner(int position) {
        // No bounds check: position must be below getRealCount.
        return banners.get(position);
    }

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    private static class BannerHolder {
        NetworkImageView image;
    }

}
