/*
 * Per-row helper for BaseListAdapter: get either inflates a new row, which tags itself with its
 * holder, or takes the holder back from a recycled row's tag. findView caches child lookups by id
 * in a SparseArray, and the setters return the holder so calls can be chained.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    private int position;


    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position, View convertView) {
        this.position = position;
        this.views = new SparseArray<View>();
        if (convertView == null) {
            this.convertView = LayoutInflater.from(context).inflate(layoutId,
                    parent, false);
            // Tagging the root is what lets get recover this holder when the row is recycled.
            this.convertView.setTag(this);
        } else {
            this.convertView = convertView;
        }
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position,
                    convertView);
        } else {
            // Assumes every convertView came from this class, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Looks each id up once per row; the cast is unchecked, so a wrong target type fails with a
     * ClassCastException at the caller.
     */
    public <T extends View> T findView(int id) {

        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * 设置图片资源
     */
    public ViewHolder setImageResource2(int viewId, int resourceId) {
        ImageView view = findView(viewId);
        view.setImageResource(resourceId);
        return this;
    }

    /**
     * 设置文字
     */
    public ViewHolder setText2(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }


    public ViewHolder loadImage(int viewId, String url) {
        // Takes an ImageLoader from getInstance with 3 and LIFO, then asks it to load the url into
        // the view.
        ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        imageLoader.loadImage(url, (ImageView) findView(viewId));
        return this;
    }

}
