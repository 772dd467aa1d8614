/*
 * Builds the rows of a shared-photo feed from a SunListModel list the caller owns, each row
 * showing an avatar, name, photo, text, and like, comment and share controls. getView reuses
 * recycled rows through a holder in the view tag and rebinds every field and click handler on each
 * call. Taps go to the OnSunListActionListener given at construction, carrying the entry's id or
 * the whole model. The adapter changes no data itself, so a new like only shows once the caller
 * updates the model and refreshes the list.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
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
import com.briratro.lzn.core.main.model.SunListModel;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;

/**
 * 晒单 adapter
 */
public class SunListAdapter extends BaseAdapter {

    private Context context;
    private List<SunListModel> items;
    private ImageLoader imageLoader;
    /**
     * May be null; every click handler checks it first, so with a null listener taps do nothing.
     */
    private OnSunListActionListener listener;


    public SunListAdapter(Context context, List<SunListModel> list, OnSunListActionListener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
        // The loader comes from VolleyManager, not from the constructor arguments.
        imageLoader = VolleyManager.getImageLoader();
    }

    private void loadAvatar(ImageView imageView, String imageUrl) {
        // Avatar loads all go through here, so each one uses the same loader and the
        // display_ic_user drawable.
        ImageHelper.loadAvatar(imageLoader, imageView, imageUrl, R.drawable.display_ic_user);
    }

    /**
     * Callbacks for row taps; the detail and like callbacks get SunListModel.getId, while share
     * and toUser receive the whole model.
     */
    public interface OnSunListActionListener {
        /**
         * 点击打开 晒单详情
         */
        void toDetail(String id);

        /**
         * 点击打开 晒单详情评论
         */
        void toDetailComment(String id);

        /**
         * 点赞
         */
        void like(String id);

        /**
         * 分享
         */
        void share(SunListModel model);

        /**
         * 点击打开用户中心
         */
        void toUser(SunListModel model);


    }


    @Override
    public int getCount() {
        return items.size();
    }

    public SunListModel getModel(int position) {
        return items.get(position);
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Final so the click listeners below refer to this entry; they are recreated on every
        // bind, so a recycled view never fires for the entry it showed before.
        final SunListModel model = getModel(i);
        SunListViewHolder holder;
        if (convertView == null) {
            holder = new SunListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sunlist, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.headimg_iv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.content = (NetworkImageView) convertView.findViewById(R.id.content_iv);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            holder.likeText = (TextView) convertView.findViewById(R.id.like_tv);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.shareText = (TextView) convertView.findViewById(R.id.share_tv);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_ll);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_ll);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            // With the holder in the tag, later calls that pass this recycled view skip the
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (SunListViewHolder) convertView.getTag();
        }

        //头像
        loadAvatar(holder.avatar, getModel(i).getUserpic());

        //昵称
        holder.name.setText(getModel(i).getUsername());

        //判断是否为WiFi 还要判断没流量模式
        int showImage = PrefsHelper.getIntIn(context, "show_img", "userConfig");
        // On WiFi, or when show_img is 0, display_preload stands in while the photo loads;
        // otherwise the error square is shown.
        if (NetworkUtils.getNetworkType(context).equals("WIFI") || showImage == 0) {
            holder.content.setDefaultImageResId(R.drawable.display_preload);
        } else {
            holder.content.setDefaultImageResId(R.drawable.img_error_square);
        }
        //图片
        holder.content.setErrorImageResId(R.drawable.img_error_square);
        holder.content.setImageUrl(getModel(i).getImg(), imageLoader);
        //内容
        holder.contentText.setText(getModel(i).getContent());
        //设置正方形
        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(DensityUtils.getImageSize(context),
                        DensityUtils.getImageSize(context));
        // Width and height both come from DensityUtils.getImageSize, so the photo is square; new
        // params are set on every bind.
        holder.content.setLayoutParams(param);
        //点赞
        if (getModel(i).getLikenum() == 0) {
            // A zero count leaves only the label and its trailing space; 12 likes shows "喜欢 12".
            holder.likeText.setText("喜欢 ");
        } else {
            holder.likeText.setText("喜欢 " + getModel(i).getLikenum());
        }
        //评论
        if (getModel(i).getCommentnum() == 0) {
            // Same rule as likes: 0 shows "评论 ", 3 shows "评论 3".
            holder.commentText.setText("评论 ");
        } else {
            holder.commentText.setText("评论 " + getModel(i).getCommentnum());
        }
        //图片打开详情
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Taps on the photo and on the text both open the detail for the same id.
                    listener.toDetail(model.getId());
                }
            }
        });
        //内容打开详情
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toDetail(model.getId());
                }
            }
        });
        //评论打开详情
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The comment area uses its own callback so the host can open the detail at
                    // its comments.
                    listener.toDetailComment(model.getId());
                }
            }
        });
        //点赞
        if (model.islike()) {
            // Liked entries disable both the label and its layout; a disabled view ignores taps,
            // so the like listener set below does not fire for them.
            holder.likeText.setEnabled(false);
            holder.likeLayout.setEnabled(false);
        } else {
            // Re-enabled explicitly because a recycled row may have last shown a liked entry.
            holder.likeText.setEnabled(true);
            holder.likeLayout.setEnabled(true);
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.like(model.getId());
                }
            }
        });

        //分享
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share receives the whole model rather than only the id.
                if (listener != null)
                    listener.share(model);
            }
        });

        //用户头像点击
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the avatar and the name both call toUser with the same model.
                if (listener != null)
                    listener.toUser(model);
            }
        });
        //用户名点击
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.toUser(model);
            }
        });


        return convertView;
    }

    /**
     * Child views are looked up once per inflated row and reused on every rebind of that view.
     */
    static class SunListViewHolder {
        CircleImageView avatar;             //头像
        TextView name;                  //昵称
        NetworkImageView content;       //晒图
        TextView contentText;           //晒描述
        TextView likeText;              //点赞
        TextView commentText;           //评论
        TextView shareText;             //分享文字
        LinearLayout shareLayout;       //分享
        LinearLayout commentLayout;     //评论
        LinearLayout likeLayout;        //点赞
    }
}
