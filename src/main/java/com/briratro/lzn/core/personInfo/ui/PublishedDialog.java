/*
 * Wraps a dialog built from the published_dialog layout whose image, title, price and timeNickTv
 * labels and two action labels are public fields, so callers fill them and attach click handlers
 * directly; only title and price have setters.
 */
package com.briratro.lzn.core.personInfo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;

public class PublishedDialog {

	private Dialog dialog;
	public NetworkImageView imgIv;
	public TextView sureTv, cancelTv;
	public TextView titleTv, priceTv, timeNickTv;

	public PublishedDialog(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.published_dialog, null);
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(view);
		// Outside touches do not close it, so it stays until dismiss or the dialog's default back
		// handling.
		dialog.setCanceledOnTouchOutside(false);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		timeNickTv = (TextView) view.findViewById(R.id.time_nick_tv);
		imgIv = (NetworkImageView) view.findViewById(R.id.img_iv);
		sureTv = (TextView) view.findViewById(R.id.sure_tv);
		cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
	}

	public void show() {
		// Checks the showing state first so a second show call does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setPrice(String price) {
		priceTv.setText(price);
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
