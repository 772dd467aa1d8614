/*
 * Helpers for setting a view's visibility and a TextView's bold or normal typeface.
 */
package com.briratro.lzn.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class ViewUtil
{
	public static void setVisibilityIfChanged(View view, int visibility)
	{
		// Calls setVisibility only when the value actually changes.
		if (view.getVisibility() != visibility)
		{
			view.setVisibility(visibility);
		}
	}

	/**
	 * elseVisibility is expected to be INVISIBLE or GONE; it is applied only when visible is
	 * false.
	 */
	public static void setVisibleOrElse(View view, boolean visible, int elseVisibility)
	{
		if (visible)
		{
			setVisibilityIfChanged(view, View.VISIBLE);
		}
		else
		{
			setVisibilityIfChanged(view, elseVisibility);
		}
	}

	public static void setBold(TextView tv)
	{
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	public static void setNormal(TextView tv)
	{
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
}
