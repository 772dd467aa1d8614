package com.briratro.lzn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.briratro.lzn.R;

/**
 * Copy actions of the comment option dialogs.
 */
public class PageUtils {

	/**
	 * Puts text on the clipboard; with showTip, toasts copy_tips.
	 */
	public static void copyText(Context context, String text, boolean showTip) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text label", text));
		if (showTip) {
			ToastUtil.showUpdatingToast(context, context.getText(R.string.copy_tips));
		}
	}

	/**
	 * CommentActivity calls this from its copy option with the comment text, so it copies the
	 * same way as copyText.
	 */
	public static void openPage(Context context, String text, boolean showTip) {
		copyText(context, text, showTip);
	}
}
