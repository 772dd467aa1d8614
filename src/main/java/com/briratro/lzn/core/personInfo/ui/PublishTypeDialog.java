/*
 * Shows a list of publish types in a dialog that is narrower than the screen by a fixed margin and
 * as tall as its content. The list is backed by PublishTypeAdapter over the caller's list, item
 * clicks go to a listener set with setItemClickListener, and show and dismiss both check the
 * current state so repeated calls do nothing extra.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.personInfo.adapter.PublishTypeAdapter;
import com.briratro.lzn.core.personInfo.model.PublishTypeModel;
import com.briratro.lzn.util.DensityUtils;

import java.util.List;

public class PublishTypeDialog {

	private Dialog dialog;
	private ListView listView;
	private List<PublishTypeModel> publishTypes;

	public PublishTypeDialog(Activity activity, List<PublishTypeModel> publishTypes) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_publish_type, null);
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(view);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is the screen width minus DensityUtils.dp2px(activity, 60) pixels; if that returns
		// 180 on a 1080 px wide screen, the dialog is 900 px wide.
		lp.width = dm.widthPixels - DensityUtils.dp2px(activity, 60.0F); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		// Outside touches do not close this dialog; the back key handler below or a caller's
		// dismiss does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PublishTypeDialog.this.dismiss();
					return true;
				}
				return false;
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		this.publishTypes = publishTypes;
		PublishTypeAdapter adapter = new PublishTypeAdapter(activity, this.publishTypes);
		listView.setAdapter(adapter);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
