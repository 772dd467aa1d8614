/*
 * Shows toasts in three ways: a plain new toast per call, a centered toast built from a custom
 * layout, and one reused toast whose text is replaced. The two static fields keep the last custom
 * toast and the reused toast between calls.
 */
package com.briratro.lzn.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.lzn.R;

public class ToastUtil
{
	private static Toast shortToast;
	private static Toast customToast;

	public static void showToast(Context context, CharSequence text)
	{
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}

	public static void showCustomToast(Context context, String message, int duration)
	{
		// Cancels the previous custom toast, so a new message replaces it instead of queuing
		// behind it.
		if(customToast != null) {
			customToast.cancel();
		}
		customToast = new Toast(context.getApplicationContext());
		customToast.setGravity(Gravity.CENTER, 0, 0);
		// Inflated with a null parent; the layout must contain a TextView with id content, or the
		// cast or setText fails.
		View toastView = LayoutInflater.from(context
				.getApplicationContext()).inflate(
				R.layout.custom_toast, null);

		TextView tv = (TextView) toastView.findViewById(R.id.content);
		tv.setText(message);
		customToast.setView(toastView);
		customToast.setDuration(duration);
		customToast.show();
	}

	public static void showUpdatingToast(Context context, CharSequence text)
	{
		showUpdatingToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * The first call creates the toast with the given duration; later calls only change its text,
	 * so their duration is ignored.
	 */
	public static void showUpdatingToast(Context context, CharSequence text, int duration)
	{
		if (shortToast == null)
		{
			shortToast = Toast.makeText(context.getApplicationContext(), text, duration);
		}
		else
		{
			shortToast.setText(text);
		}
		shortToast.show();
	}
}
