/*
 * Builds a dialog from the sign_dialog layout that spans the screen width minus a 30.0F margin and
 * closes when tapped outside. The content and confirm TextViews are public, so callers can set
 * click listeners on them directly. setContent renders its string as HTML. show and dismiss check
 * isShowing first, so repeated calls do nothing.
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

public class SignDialog {
	private Dialog dialog;
	public TextView sureText;
	public TextView contentText;
	
	public SignDialog(Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.sign_dialog, null);
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(layout);
		DisplayMetrics dm = new DisplayMetrics();
		// The width comes from the activity's default display, which is why the constructor takes
		// an Activity and not a plain Context.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The 30.0F margin is converted to pixels by DensityUtils.dip2px before it is subtracted
		// from the full screen width in pixels.
		params.width = dm.widthPixels- DensityUtils.dip2px(context, 30.0F);
		// The width change applies to the dialog window only once the attributes are written back
		// here.
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		
		contentText = (TextView) layout.findViewById(R.id.content_tv);
		sureText = (TextView) layout.findViewById(R.id.sure_tv);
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
