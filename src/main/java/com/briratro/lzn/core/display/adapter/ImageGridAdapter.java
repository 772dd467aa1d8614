/*
 * Fills a photo-picker grid whose first cell opens the camera and whose other cells show files
 * under a folder prefix, each with a check mark. A cell's full path is prefix + "/" + path.
 * Checking or unchecking a cell adds that path to, or removes it from, the static selectedPaths
 * list, which caps the selection at five and is shared by every instance. Clicks are reported
 * through OnImageActionListener, and binding restores each recycled cell's checked state from
 * selectedPaths.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageGridAdapter extends BaseListAdapter<String> {


    private String prefix;
    private OnImageActionListener listener;

    /**
     * Static, so the selection outlives the adapter and is seen by every grid; entries are full
     * prefix/path strings.
     */
    public static List<String> selectedPaths = new LinkedList<String>();
    private Context context2;

    public ImageGridAdapter(Context context, List<String> data, int layoutId, String prefix) {
        super(context, data, layoutId);
        this.prefix = prefix;
        context2 = context;
        // Changes the caller's list: it appends the "camera" marker and reverses the list, so the
        // marker lands at index 0 and the files follow in reverse of the given order; for example
        // [a, b] becomes [camera, b, a].
        data.add("camera");
        Collections.reverse(data);
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(final ViewHolder holder, final String path, final int position) {
        holder.findView(R.id.id_item_image).setTag("img" + prefix + "/" + path);
        // Cells are recycled, so the image and check mark are first reset to the placeholder and
        // unchecked state before this item's state is applied.
        holder.setImageResource2(R.id.id_item_image, R.drawable.pictures_no);
        holder.setImageResource2(R.id.id_item_select, R.drawable.display_ic_unchecked);
        View select = holder.findView(R.id.id_item_select);
        if (position == 0) {
            select.setVisibility(View.GONE);
            holder.setImageResource2(R.id.id_item_image, R.drawable.display_btn_camera);
        } else {
            select.setVisibility(View.VISIBLE);
            holder.loadImage(R.id.id_item_image, prefix + "/" + path);
        }
        final ImageView imageView = (ImageView) holder.findView(R.id.id_item_image);
        final ImageView selectImage = (ImageView) holder.findView(R.id.id_item_select);
        selectImage.setTag("check" + prefix + "/" + path);
        //设置动态大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (DensityUtils.getScreenWidth(context2) - DensityUtils.dipToPx(context2, 18)) / 3,
                (DensityUtils.getScreenWidth(context2) - DensityUtils.dipToPx(context2, 18)) / 3);
        // The square side is a third of the screen width less 18dp; for example, 1080px wide at
        // density 3 gives (1080 - 54) / 3 = 342px.
        imageView.setLayoutParams(params);
        imageView.setColorFilter(null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    if (listener != null) {
                        // The camera is only offered while fewer than five photos are selected,
                        // and nothing happens without a listener.
                        if (selectedPaths.size() >= 5) {
                            ToastUtil.showUpdatingToast(context2, "最多可选5张哦~");
                        } else {
                            listener.onCameraClick();
                        }
                    }
                } else {
                    if (listener != null) {
                        // Minus one skips the camera cell, giving the index among the photo cells.
                        listener.onImageClick(position - 1);
                    }
                }
            }
        });
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.contains(prefix + "/" + path)) {
                    selectedPaths.remove(prefix + "/" + path);
                    selectImage.setImageResource(R.drawable.display_ic_unchecked);
                    imageView.setColorFilter(null);
                    if (listener != null) {
                        listener.onImageDeselected(prefix + "/" + path);
                    }
                } else {
                    // Selecting is refused with a toast once five paths are held; deselecting is
                    // always allowed.
                    if (selectedPaths.size() >= 5) {
                        ToastUtil.showUpdatingToast(context2, "最多可选5张哦~");
                    } else {
                        selectedPaths.add(prefix + "/" + path);
                        selectImage.setImageResource(R.drawable.display_ic_checked);
                        imageView.setColorFilter(Color.parseColor("#99ffffff"));
                        if (listener != null) {
                            listener.onImageSelected(prefix + "/" + path);
                        }
                    }
                }
            }
        });
        if (selectedPaths.contains(prefix + "/" + path)) {
            selectImage.setImageResource(R.drawable.display_ic_checked);
            imageView.setColorFilter(Color.parseColor("#99ffffff"));
        }


    }

    public void updateData(List<String> data, String prefix) {
        this.data = data;
        data.add("camera");
        Collections.reverse(data);
        this.prefix = prefix;
        notifyDataSetChanged();
    }

    public interface OnImageActionListener {
        void onCameraClick();

        void onImageClick(int position);

        void onImageSelected(String path);

        void onImageDeselected(String path);
    }
}
