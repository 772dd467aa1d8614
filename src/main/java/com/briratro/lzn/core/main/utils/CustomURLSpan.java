/*
 * Link span with a null URL whose text is always drawn in a fixed blue and underlined.
 */
package com.briratro.lzn.core.main.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class CustomURLSpan extends URLSpan  {
	
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#3366cc"));
		ds.setUnderlineText(true);
	}

	/**
	 * A null URL is passed, so the span supplies only styling.
	 */
	protected CustomURLSpan() {
		super((String) null);
	}

}
