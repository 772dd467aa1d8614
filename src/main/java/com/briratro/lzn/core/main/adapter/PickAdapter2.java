/*
 * Subclasses PickAdapter without adding or overriding anything, passing the context, model list
 * and image loader straight to its constructor.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.core.main.model.PickModel;

import java.util.List;

public class PickAdapter2 extends PickAdapter {

    public PickAdapter2(Context context, List<PickModel> models, ImageLoader imageLoader) {
        super(context, models, imageLoader);
    }

}
