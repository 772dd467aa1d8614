/*
 * Builds a modal dialog from the coupon_dialog layout with a title, a content line and a button
 * label, and shows either the single-button row or the two-button row depending on the constructor
 * flag. The constructor inflates the layout and wires the views. show() and dismiss() only forward
 * to the wrapped Dialog. Tapping the single row or the submit button closes the dialog.
 * cancelButton is public and gets no listener here, so a caller can attach its own action to it.
 */
package com.briratro.lzn.core.coupon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.lzn.R;

public class CouponDialog {
	public TextView cancelButton;
	private Dialog dialog;
	private TextView titleText;
	private TextView contentText;
	private TextView submitButton;
	private RelativeLayout singleLayout;
	private RelativeLayout twoLayout;

	public CouponDialog(Activity activity, String title, String content,
			String sure, boolean single) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.coupon_dialog, null);// 得到加载view
		dialog = new Dialog(activity, R.style.MyDialog);// 创建自定义样式dialog
		dialog.setContentView(v);// 设置布局

		// 获取对话框当前的参数值
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
		// An outside tap leaves the dialog open, so it closes through the click handlers or
		// dismiss().
		dialog.setCanceledOnTouchOutside(false);

		contentText = (TextView) v.findViewById(R.id.text_content);
		titleText = (TextView) v.findViewById(R.id.text_title);
		cancelButton = (TextView) v.findViewById(R.id.loginout_cancel);
		submitButton = (TextView) v.findViewById(R.id.loginout_submit);
		singleLayout = (RelativeLayout) v.findViewById(R.id.single_ll);
		twoLayout = (RelativeLayout) v.findViewById(R.id.two_ll);
		
		// Exactly one of the two rows is visible; GONE also removes the hidden row from the layout
		// pass.
		if(single){
			singleLayout.setVisibility(View.VISIBLE);
			twoLayout.setVisibility(View.GONE);
		}else{
			twoLayout.setVisibility(View.VISIBLE);
			singleLayout.setVisibility(View.GONE);
		}

		singleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleText.setText(title);
		contentText.setText(content);
		// The sure label goes on cancelButton, so submitButton keeps whatever text the layout
		// gives it.
		cancelButton.setText(sure);

	}

	public void show() {
		dialog.show();

	}

	public void dismiss() {
		// Guarding on isShowing lets both click handlers and outside callers call dismiss() when
		// the dialog is not on screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
