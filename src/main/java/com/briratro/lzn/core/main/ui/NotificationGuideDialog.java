package com.briratro.lzn.core.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.briratro.lzn.R;

/**
 * Asks the user to turn notifications on. "去开启" runs openAction, "以后再说" runs laterAction;
 * both close the dialog first.
 */
public class NotificationGuideDialog extends Dialog {

	public NotificationGuideDialog(Activity activity, final Runnable openAction, final Runnable laterAction) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.dialog_notification_guide);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				openAction.run();
			}
		});
		findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				laterAction.run();
			}
		});
	}

	public void display() {
		show();
	}
}
