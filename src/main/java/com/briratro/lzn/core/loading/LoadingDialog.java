/*
 * Wraps a Dialog that shows a loading layout with a message line; every show and dismiss variant
 * goes through show() or dismissIfShowing(), so callers may use any of those names. Back closes
 * the dialog and is not passed on, touches outside are ignored, and dismissing when the dialog is
 * not showing does nothing.
 */
package com.briratro.lzn.core.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;

/**
 * 提示用户加载中的dialog
 */
public class LoadingDialog {

	private TextView messageView;
	private Dialog dialog;
	private Activity activity;

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException.
	 */
	public LoadingDialog(Context context) {
		this.activity = (Activity) context;
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.loading, null);
		messageView = (TextView) rootView.findViewById(R.id.textview);
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(rootView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes Back after closing the dialog; every other key returns
				// false and gets the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 遇到返回键时，停止加载
				dismissIfShowing();
						return true;
				}
				return false;
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void showLoading() {
		show();
	}

	public void dismissLoading() {
		dismissIfShowing();
	}

	public void dismiss() {
		dismissIfShowing();
	}

	public void hideLoading() {
		dismissIfShowing();
	}

	public void dismissDialog() {
		dismissIfShowing();
	}

	/**
	 * 设置提示内容
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	/**
	 * 如果显示就取消掉
	 */
	public void dismissIfShowing() {
		// Dismissing only when showing lets the many dismiss aliases be called repeatedly without
		// effect.
		if (dialog.isShowing()) { 
				dialog.dismiss();
		}
	}

	/**
	 * 是否显示中
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
