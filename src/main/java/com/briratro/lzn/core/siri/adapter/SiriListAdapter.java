/*
 * Renders a chat-style list of MySiriItem entries, where each item's getType picks a layout. Types
 * 0 and 2 use a left bubble, 1 a right bubble with the user's head image, and 3 a content card.
 * getView either inflates the layout and stores a holder in its tag, or reads the holder back from
 * a recycled view, then binds that holder in a second switch on the same type. Dates are
 * multiplied by 1000 before formatting. A row's date header is hidden when the item is at most 600
 * seconds after the previous one, grouping close entries. Content cards open their URL on tap and
 * log an analytics event, and only the last row can show a bottom spacer.
 */
package com.briratro.lzn.core.siri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.core.siri.model.MySiriItem;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.util.UrlRouter;

import java.util.List;

/**
 *
 * 我的小Siri adapter
 *
 */
public class SiriListAdapter extends BaseAdapter {
    private Context context;
    private List<MySiriItem> items;
    private ImageLoader imageLoader;
    /**
     * ListView requires every getItemViewType result to lie in 0..3 for this count of 4, so item
     * types must stay in that range.
     */
    private final int viewTypeTotal = 4;

    private long lastTime = 0l;

    public SiriListAdapter( List<MySiriItem> items,  Context context,ImageLoader imageLoader){
        this.items = items;
        this.context = context;
        this.imageLoader = imageLoader;

    }

    /**
     * Volley's listener shows display_ic_user both while loading and on failure, so the head image
     * never stays blank after a failed request.
     */
    private void loadImage(ImageView imageView,String url ){
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView , R.drawable.display_ic_user , R.drawable.display_ic_user);
        imageLoader.get(url,listener);
    }
    /**
     * Also used by the card click listener to read the URL at click time.
     */
    public MySiriItem getSiriItem(int postion){
        return items.get(postion);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSiriItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getViewTypeCount() {
        return viewTypeTotal;
    }
    @Override
    public int getItemViewType(int position) {
        // The item's type is passed through unmapped, so it is both the recycling bucket and the
        // layout selector below.
        int type = items.get(position).getType();
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view and is replaced only when a layout is inflated.
        View rootView = convertView;
        // Exactly one of these three holders is set for types 0 to 3, and the binding switch below
        // reads only the one matching the type.
        RightViewHolder rightViewHolder = null;
        LeftViewHolder leftViewHolder = null;
        ContentViewHolder contentViewHolder = null;
        if(convertView==null){
            int type = getItemViewType(position);
            switch (type){
                // types 0 and 2 both inflate the left layout
                case 0:
                case 2:
                    rootView = LayoutInflater.from(context).inflate(R.layout.mysiri_left, null);

                    leftViewHolder = new LeftViewHolder();
                    leftViewHolder.date = (TextView)rootView.findViewById(R.id.date);
                    leftViewHolder.content = (TextView)rootView.findViewById(R.id.content);

                    rootView.setTag(leftViewHolder);
                    break;
                case 1:
                    rootView = LayoutInflater.from(context).inflate(R.layout.mysiri_right, null);
                    rightViewHolder = new RightViewHolder();
                    rightViewHolder.date = (TextView)rootView.findViewById(R.id.date);
                    rightViewHolder.content = (TextView)rootView.findViewById(R.id.content);
                    rightViewHolder.headImage = (CircleImageView)rootView.findViewById(R.id.headimg);

                    rootView.setTag(rightViewHolder);
                    break;
                case 3:
                    rootView = LayoutInflater.from(context).inflate(R.layout.mysiri_content, null);
                    contentViewHolder = new ContentViewHolder();
                    contentViewHolder.contentViewGroup = (ViewGroup)rootView.findViewById(R.id.layout_content);
                    contentViewHolder.headInfo = (TextView)rootView.findViewById(R.id.date);
                    contentViewHolder.headText = (TextView)rootView.findViewById(R.id.headsubscibe);
                    contentViewHolder.headImage = (NetworkImageView)rootView.findViewById(R.id.content_iv);
                    contentViewHolder.contentTitle = (TextView)rootView.findViewById(R.id.title);
                    contentViewHolder.viewBottom =  rootView.findViewById(R.id.view_bottom);
                    contentViewHolder.subtitle = (TextView)rootView.findViewById(R.id.tv_sub_title);
                    contentViewHolder.tvMall = (TextView)rootView.findViewById(R.id.tv_mall);

                    rootView.setTag(contentViewHolder);
                    break;
            }
        }else{
            // ListView hands back a convertView from the same type bucket, so the tag cast matches
            // the holder class built for that type.
            switch (getItemViewType(position)){
                case 0:
                case 2:
                    leftViewHolder = (LeftViewHolder)convertView.getTag();
                    break;
                case 1:
                    rightViewHolder = (RightViewHolder)convertView.getTag();
                    break;
                case 3:
                    contentViewHolder = (ContentViewHolder)convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // The listener is reset on each bind with this call's final position, so a recycled card
        // opens the current item's URL.
        if (contentViewHolder != null && contentViewHolder.contentViewGroup != null){
            contentViewHolder.contentViewGroup.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getSiriItem(position).getUrl();
                    UrlRouter.openUrl(context, index);
                    // Logged only after the URL has been handed to UrlRouter.
                    AnalyticsHelper.onEvent(context,"temp_xq");
                }
            });

       }
        switch (getItemViewType(position)){
            case 0:
            case 2:
                // The date is scaled by 1000 before formatting, e.g. 1,700,000,000 becomes
                // 1,700,000,000,000 ms.
                leftViewHolder.date.setText(TimeFormatter.getInstance().formatRelative(items.get(position).getDate()*1000));
                leftViewHolder.content.setText(items.get(position).getTitle());
                // Example: a previous date of 5000 and a current date of 5400 give 400 ≤ 600, so
                // the header is hidden; 5700 gives 700, so it shows. The first row always shows
                // its date. A zero or negative gap also hides it.
                if(position>0 && items.get(position).getDate()-items.get(position-1).getDate()<=600){
                    leftViewHolder.date.setVisibility(View.GONE);
                }else{
                    leftViewHolder.date.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
            	
                rightViewHolder.date.setText(TimeFormatter.getInstance().formatRelative(items.get(position).getDate()*1000));
                rightViewHolder.content.setText(items.get(position).getTitle());
                // The head image URL comes from the "headUrl" key in the "userInfo" preferences,
                // with "" as the fallback.
                if(LoginState.hasHeadUrl(context)){
                	loadImage(rightViewHolder.headImage, PrefsHelper.getStringIn(context, "headUrl", "", "userInfo"));
                }
                
                if(position>0 && items.get(position).getDate()-items.get(position-1).getDate()<=600){
                    rightViewHolder.date.setVisibility(View.GONE);
                }else{
                    rightViewHolder.date.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                contentViewHolder.headInfo.setText(TimeFormatter.getInstance().formatRelative(items.get(position).getDate()*1000));
                contentViewHolder.headText.setText(items.get(position).getHead());
                int showImg = PrefsHelper.getIntIn(context, "show_img", "userConfig");
                // The placeholder is publish_preload_ic on WIFI or when show_img is 0, and
                // img_error_square otherwise. A failed load always shows img_error_square.
                if(NetworkUtils.getNetworkType(context).equals("WIFI") || showImg == 0){
                    contentViewHolder.headImage.setDefaultImageResId(R.drawable.publish_preload_ic);
                }else{
                    contentViewHolder.headImage.setDefaultImageResId(R.drawable.img_error_square);
                }
                contentViewHolder.headImage.setErrorImageResId(R.drawable.img_error_square);


                contentViewHolder.headImage.setImageUrl(items.get(position).getImg(),imageLoader);
                contentViewHolder.contentTitle.setText(items.get(position).getTitle());
                contentViewHolder.subtitle.setText(items.get(position).getTitle2());
                contentViewHolder.tvMall.setText(items.get(position).getMall());
                if(position>0 && items.get(position).getDate()-items.get(position-1).getDate()<=600){
                    contentViewHolder.headInfo.setVisibility(View.GONE);
                }else{
                    contentViewHolder.headInfo.setVisibility(View.VISIBLE);
                }
                // Only the final row shows the spacer. Other rows hide it, calling setVisibility
                // only when it is not already GONE.
                if(position==getCount()-1){
                    contentViewHolder.viewBottom.setVisibility(View.VISIBLE);
                }else{
                    if(contentViewHolder.viewBottom.getVisibility()!=View.GONE){
                        contentViewHolder.viewBottom.setVisibility(View.GONE);
                    }
                }
                break;
        }

        return rootView;
    }

    static class RightViewHolder{
        TextView date;
        TextView content;
        CircleImageView headImage;
    }
    static class LeftViewHolder{
        TextView date;
        TextView content;
    }
    static class ContentViewHolder{
        ViewGroup contentViewGroup;
        TextView headInfo;
        TextView headText;
        TextView contentTitle;
        TextView subtitle;
        TextView tvMall;
        NetworkImageView headImage;
        View viewBottom;
    }
}
