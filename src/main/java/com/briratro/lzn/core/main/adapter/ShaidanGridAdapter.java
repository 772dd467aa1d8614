/*
 * Binds product entries (image, title and price) into grid cells through ViewHolderAdapter, using
 * createView, createHolder and bindItem. setItems can carry a target image size along with the
 * list. When both dimensions are positive, bindItem loads images at that size with no default
 * image; otherwise it uses the plain load.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.ViewHolderAdapter;
import com.briratro.lzn.core.main.model.ShaidanBean;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.util.ImageHelper;

import java.util.List;

public class ShaidanGridAdapter extends ViewHolderAdapter<ShaidanBean, ShaidanGridAdapter.ShaidanGridHolder> {

    /**
     * Zero until setItems is called with a size. Zero or a negative value in either dimension
     * turns off sized loading.
     */
    private int imageWidth;

    private int imageHeight;

    public ShaidanGridAdapter(Context context, List items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    public static class ShaidanGridHolder {
        public static ShaidanGridHolder fromView(View convertView) {
            ShaidanGridHolder holder = new ShaidanGridHolder();
            holder.image = (SquareNetworkImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);

            return holder;
        }

        SquareNetworkImageView image;
        TextView title;
        TextView price;
    }

    /**
     * The reset runs before either load path, because the view may be recycled from another cell.
     */
    protected void bindItem(int position, View convertView, ViewGroup parent, ShaidanBean item, ShaidanGridHolder holder) {
        ImageHelper.resetImage(context, holder.image);

        // 显示图片
        if (imageWidth > 0 && imageHeight > 0) {
            // A sized load turns off the default image and sets the view's flag for that case
            // before loading.
            holder.image.setDoNotClearWhenDefaultImageNotSet(true);
            holder.image.setDefaultImageResId(0);

            holder.image.loadImage(item.getProductimg(), imageLoader, imageWidth, imageHeight);
        } else {
            holder.image.loadImage(item.getProductimg(), imageLoader);
        }

        // 商品标题
        holder.title.setText(item.getTitle());

        // 商品价格
        setPriceText(holder.price, 11);
        // The price is appended after whatever setPriceText wrote, so it must follow that call.
        holder.price.append(item.getPrice());


    }

    /**
     * 重置items
     * @param items 新item
     */
    public void setItems(List<ShaidanBean> items, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        super.setItems(items);
    }

    /**
     * Builds the holder from the view returned by createView; the position is not used.
     */
    protected ShaidanGridHolder createHolder(int position, View convertView) {
        return ShaidanGridHolder.fromView(convertView);
    }


    @Override
    protected View createView(int position, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.inventory_detail_grid_item, parent, false);
    }
}
