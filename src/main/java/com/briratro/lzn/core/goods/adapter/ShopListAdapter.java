/*
 * Binds a list of ShopModel entries to rows, one row per entry, showing the mall name, the price
 * text and an image loaded by URL through the ImageLoader passed in. Each row is inflated once.
 * Its three child views are looked up and kept in a ViewHolder stored as the row's tag, so a
 * recycled row skips the lookups and only gets new data.
 */
package com.briratro.lzn.core.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.core.goods.model.ShopModel;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

    private List<ShopModel> shops;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * The list is kept as given, not copied; getCount and getView read it on every call.
     */
    public ShopListAdapter(Context context, List<ShopModel> list, ImageLoader imageLoader) {
        this.shops = list;
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // attached; otherwise the holder saved on the reused row is read back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, null);
            holder = new ViewHolder();
            holder.shopName = (TextView) convertView.findViewById(R.id.shop_name_item);
            holder.price = (TextView) convertView.findViewById(R.id.price_item);
            holder.logo = (NetworkImageView) convertView.findViewById(R.id.shop_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three views are set on every call, so a reused row keeps nothing from the entry it
        // showed before.
        holder.shopName.setText(shops.get(position).getMall());
        holder.price.setText(shops.get(position).getPrice());
        holder.logo.setImageUrl(shops.get(position).getImg(), imageLoader);

        return convertView;
    }

    static class ViewHolder {
        TextView shopName;
        TextView price;
        NetworkImageView logo;
    }


}
