/*
 * Binds the image list of a release screen. An add-one item shows an add icon, while other items
 * load their image path, mark the main picture, and show their upload state as a tint or an error
 * label. Paths in ReleaseActivity.uploadedPaths are always shown untinted.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briratro.lzn.R;
import com.briratro.lzn.core.display.ReleaseActivity;
import com.briratro.lzn.core.display.model.ReleaseImgItemModel;
import com.briratro.lzn.util.DensityUtils;

import java.util.List;

public class ReleaseImageAdapter extends BaseListAdapter<ReleaseImgItemModel> {


	public ReleaseImageAdapter(Context context, List<ReleaseImgItemModel> data,
			int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, final ReleaseImgItemModel model, final int position) {
		if(model.isAddOne()) {
			holder.setImageResource2(R.id.item_iv, R.drawable.display_ic_add);
			holder.findView(R.id.item_tv).setVisibility(View.GONE);
		} else {
			if(model.isMainPic()) {
				holder.findView(R.id.item_tv).setVisibility(View.VISIBLE);
			} else {
				holder.findView(R.id.item_tv).setVisibility(View.GONE);
			}
			holder.findView(R.id.item_iv).setTag(model.getImgPath());
			holder.loadImage(R.id.item_iv, model.getImgPath());
		}
		ImageView imageView = holder.findView(R.id.item_iv);
		holder.findView(R.id.item_rl);
		// Width is a quarter of the screen and height is that less 15dp; for example, 1080px at
		// density 3 gives 270 by 225px. The error label gets the same size so it covers the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DensityUtils.getScreenWidth(context) / 4,
				DensityUtils.getScreenWidth(context) / 4 - DensityUtils.dipToPx(context, 15)
		);
		imageView.setLayoutParams(params);
		View errorTV = holder.findView(R.id.item_error_tv);
		errorTV.setTag("error_tv" + model.getImgPath());
		errorTV.setLayoutParams(params);
		if(!model.isAddOne()) {
			if(model.getUploadState() == ReleaseImgItemModel.UPLOAD_STATE_SUCCESS) {
				imageView.setColorFilter(null);
				holder.findView(R.id.item_error_tv).setVisibility(View.GONE);
			} else if(model.getUploadState() == ReleaseImgItemModel.UPLOAD_STATE_NOR) {
				// Items not yet uploaded get a dark translucent overlay.
				imageView.setColorFilter(Color.parseColor("#77000000"));
				holder.findView(R.id.item_error_tv).setVisibility(View.GONE);
			} else if(model.getUploadState() == ReleaseImgItemModel.UPLOAD_STATE_FAIL) {
				holder.findView(R.id.item_error_tv).setVisibility(View.VISIBLE);
			}
		} else {
			imageView.setColorFilter(null);
			holder.findView(R.id.item_error_tv).setVisibility(View.GONE);
		}
		// This is checked last so it overrides the upload-state tint for paths already uploaded.
		if(ReleaseActivity.uploadedPaths.contains(model.getImgPath())) {
			imageView.setColorFilter(null);
		}
	}
}
