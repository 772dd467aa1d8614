/*
 * Shows inventory entries in two row styles: model type 1 gets the single-image layout, and every
 * other type gets the three-image layout. getView inflates a layout only when no view is recycled,
 * keeps the matching holder in the view tag, and passes it to bindHolder, which dispatches by view
 * type. The list can be replaced with setItems or extended with addItems, and both notify the list
 * view. findById searches the list linearly.
 */
package com.briratro.lzn.core.main.adapter;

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
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.main.model.ShaidanBean;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends BaseAdapter {

    private Context context;

    private List<InventoryNewModel> items;

    /**
     * Taken from VolleyManager at construction rather than from the caller.
     */
    private ImageLoader imageLoader;

    /**
     * 构造方法
     */
    public InventoryAdapter(Context context, List<InventoryNewModel> items) {
        super();
        this.context = context;
        this.items = items;
        imageLoader = VolleyManager.getImageLoader();
    }

    /**
     * Views of a type 0 row. The three grid images are kept in an array so binding can loop over
     * them.
     */
    static class InventoryImageHolder {
        public static InventoryImageHolder fromView(View view) {
            InventoryImageHolder holder = new InventoryImageHolder();
            holder.newTag = (ImageView) view.findViewById(R.id.iv_new_tag);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            holder.remark = (TextView) view.findViewById(R.id.tv_remark);
            holder.readCount = (TextView) view.findViewById(R.id.tv_read);
            holder.images = new SquareNetworkImageView[3];
            holder.images[0] = (SquareNetworkImageView) view.findViewById(R.id.image0);
            holder.images[1] = (SquareNetworkImageView) view.findViewById(R.id.image1);
            holder.images[2] = (SquareNetworkImageView) view.findViewById(R.id.image2);
            holder.divider = view.findViewById(R.id.divider);

            return holder;
        }

        ImageView newTag;
        TextView title;
        TextView content;
        TextView remark;
        TextView readCount;
        SquareNetworkImageView[] images;
        View divider;
    }

    /**
     * Views of a type 1 row, which adds a comment count and a single network image.
     */
    static class InventoryPlainHolder {
        public static InventoryPlainHolder fromView(View view) {
            InventoryPlainHolder holder = new InventoryPlainHolder();
            holder.newTag = (ImageView) view.findViewById(R.id.iv_new_tag);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.remark = (TextView) view.findViewById(R.id.tv_remark);
            holder.readCount = (TextView) view.findViewById(R.id.tv_read);
            holder.commentCount = (TextView) view.findViewById(R.id.tv_comment);
            holder.image = (NetworkImageView) view.findViewById(R.id.image);
            holder.divider = view.findViewById(R.id.divider);

            return holder;
        }

        ImageView newTag;
        TextView title;
        TextView remark;
        TextView readCount;
        TextView commentCount;
        NetworkImageView image;
        View divider;
    }

    /**
     * Shows up to three images from getShaidan, and slots beyond the list are loaded with a null
     * URL. Example: two images fill slots 0 and 1, and slot 2 gets null.
     */
    private void bindImageHolder(int position, InventoryImageHolder holder, InventoryNewModel inventoryNewModel) {

        holder.title.setText(inventoryNewModel.getTitle());
        holder.content.setText(inventoryNewModel.getContent());
        holder.remark.setText(inventoryNewModel.getRemark());
        holder.readCount.setText(String.valueOf(inventoryNewModel.getRead()));

        if (inventoryNewModel.showNewTag()) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        List<ShaidanBean> imgs = inventoryNewModel.getShaidan();
        if (imgs != null && imgs.size() >= 0) {
            for (int i = 0; i < 3; i++) {
                if (i < imgs.size()) {
                    ImageHelper.resetImage(context, holder.images[i]);

                    ShaidanBean item = imgs.get(i);
                    holder.images[i].loadImage(item.getProductimg(), imageLoader);
                } else {
                    holder.images[i].loadImage(null, imageLoader);
                }
            }
        } else {
            // A null image list loads a null URL into all three slots.
            for (int i = 0; i < 3; i++) {
                holder.images[i].loadImage(null, imageLoader);
            }
        }

        // The last row hides its divider and every other row shows it. Visibility is checked
        // first, so an unchanged value is not set again.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            if (holder.divider.getVisibility() != View.VISIBLE) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindPlainHolder(int position, InventoryPlainHolder holder, InventoryNewModel inventoryNewModel) {
        holder.title.setText(inventoryNewModel.getTitle());
        holder.remark.setText(inventoryNewModel.getRemark());
        holder.readCount.setText(String.valueOf(inventoryNewModel.getRead()));
        // A count of zero or below shows an empty string instead of a number.
        String comment = inventoryNewModel.getComment() > 0 ? String.valueOf(inventoryNewModel.getComment()) : "";
        holder.commentCount.setText(comment);

        if (inventoryNewModel.showNewTag()) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        PrefsHelper.getIntIn(context, "show_img", "userConfig");

        ImageHelper.resetNetworkImage(context, holder.image);

        String imageUrl = inventoryNewModel.getImg();
        holder.image.setImageUrl(imageUrl, imageLoader);

        // Same divider rule as the image rows: the last position hides the line.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            if (holder.divider.getVisibility() != View.VISIBLE) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The casts rely on viewType matching the holder stored with the view, which holds because
     * getView creates the holder from the same view type.
     */
    private void bindHolder(int position, Object holder, InventoryNewModel item, int viewType) {
        switch (viewType) {
            case 0:
                bindImageHolder(position, (InventoryImageHolder) holder, item);
                break;

            case 1:
                bindPlainHolder(position, (InventoryPlainHolder) holder, item);
                break;
        }
    }

    /**
     * Fails as List.get does when items is null or the position is out of range.
     */
    public InventoryNewModel getModel(int position) {
        return items.get(position);
    }

    /**
     * Returns the first item whose id equals the argument, or null when nothing matches or the
     * list is null or empty.
     */
    public InventoryNewModel findById(String id) {
        if (items != null && items.size() > 0) {
            for (InventoryNewModel item : items) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the given list itself, so later addItems calls modify the caller's list.
     */
    public void setItems(List<InventoryNewModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Creates a list if none has been set, then appends the new items; the argument must not be
     * null.
     */
    public void addItems(List<InventoryNewModel> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    /**
     * Positions serve as ids, so an id changes whenever items are inserted or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return values must stay within 0 and 1 to fit getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        switch (getModel(position).getType()) {
            case 0:
                return 0;
            case 1:
                return 1;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        Object holder;
        // Inflation and holder creation happen once per view; a recycled view reuses its tagged
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.item_inventory_type0, null);
                holder = InventoryImageHolder.fromView(convertView);
            } else {
                convertView = inflater.inflate(R.layout.item_inventory_type1, null);
                holder = InventoryPlainHolder.fromView(convertView);
            }

            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }

        InventoryNewModel item = getModel(position);
        bindHolder(position, holder, item, viewType);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
