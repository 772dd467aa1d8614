/*
 * Works like SignDialog but inflates sign_dialog2, which also has a cancel TextView. The cancel
 * view is exposed publicly alongside the content and confirm views, so callers attach their own
 * click listeners. Width, tap-outside closing, HTML content and the isShowing checks in show and
 * dismiss are the same as in SignDialog.
 */
package com.briratro.lzn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;

public class SignDialogWithCancel {
	private Dialog dialog;
	public TextView sureText;
	public TextView contentText;
	public TextView cancelText;
	
	public SignDialogWithCancel(Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.sign_dialog2, null);
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(layout);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = dm.widthPixels- DensityUtils.dip2px(context, 30.0F);
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		
		contentText = (TextView) layout.findViewById(R.id.content_tv);
		sureText = (TextView) layout.findViewById(R.id.sure_tv);
		// The dialog does no dismissing on its own here; a caller that wants cancel to close it
		// must set a listener on cancelText that calls dismiss.
		cancelText = (TextView) layout.findViewById(R.id.cancel_tv);
	}
	
	public void show() {
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void setContent(String content){
		contentText.setText(Html.fromHtml(content));
	}
	
	public void dismiss() {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
