package com.briratro.lzn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the clipboard for the pages' JS bridges. Every variant returns the first item of the
 * primary clip as text, or "" when the clipboard holds nothing.
 */
public class ClipboardUtils {

	public static String getText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || !cm.hasPrimaryClip()) {
			return "";
		}
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}

	public static String getClipboardText(Context context) {
		return getText(context);
	}

	public static String getClipboard(Context context) {
		return getText(context);
	}
}
