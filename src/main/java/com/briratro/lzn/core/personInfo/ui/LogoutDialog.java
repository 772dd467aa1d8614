/*
 * Reuses the shared prompt dialog, filling its message and its cancel and confirm labels from
 * string resources for logout confirmation.
 */
package com.briratro.lzn.core.personInfo.ui;

import android.app.Activity;

import com.briratro.lzn.R;
import com.briratro.lzn.ui.PromptDialog;

public class LogoutDialog extends PromptDialog {


	public LogoutDialog(Activity activity) {
		super(activity);
        setContentText(R.string.loginout_dialog);
        setCancelText(R.string.cancel_dialog);
        setSureText(R.string.submit_dialog);
	}
}
