/*
 * Builds a dialog from the pic_dialog layout with a title and two option labels, sized from the
 * screen width; the option labels are public so callers can attach their own click handlers. Both
 * outside touches and the back key close it.
 */
package com.briratro.lzn.core.personInfo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briratro.lzn.R;

public class PicDialog {

	private Dialog dialog;
	private TextView titleTv;
	public TextView oneTv, twoTv;

	public PicDialog(Activity activity, String title,String one,String two) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.pic_dialog, null);
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(view);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 85% of the screen width and height 70% of that width, truncated each time: a
		// 1080 px wide screen gives 918 by 642.
		lp.width = (int) (dm.widthPixels * 0.85); // 宽度
		lp.height = (int) (lp.width * 0.7); // 高度
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back goes through the guarded dismiss and consumes the key; any other key
				// returns false and falls through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PicDialog.this.dismiss();
					return true;
				}
				return false;
			}
		});
		titleTv = (TextView) view.findViewById(R.id.pic_text_title);
		oneTv = (TextView) view.findViewById(R.id.pic_text_one);
		twoTv = (TextView) view.findViewById(R.id.pic_text_two);

		// A null argument keeps whatever text the layout defines.
		if(title !=null){
			titleTv.setText(title);
		}

		if(one != null){
			oneTv.setText(one);
		}

		if(two != null){
			twoTv.setText(two);
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
