/*
 * Turns a short tap on a text view into a handler message. The tap point is mapped to a character
 * offset, and the spans of the configured class at that offset are looked up. The first span is
 * selected, and the whole span array is posted with the view under what code 1011. The down
 * position is stored on the instance and compared on the up event, so both events of one tap must
 * reach the same instance.
 */
package com.briratro.lzn.core.main.utils;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 
 * 对使用spannable类设置的连接点击后进行处理（针对富文本）
 * 
 * 调用TextView.setMovementMethod(SpanLinkMovementMethod.getInstance(handler, spanClass))
 * 设置该属性
 * 
 * 
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {

	/**
	 * Down and up positions in view pixels, kept across calls so ACTION_UP can compare against the
	 * earlier ACTION_DOWN.
	 */
	int downX;
	int downY;
	int upX;
	int upY;

	private Handler handler = null;
	private Class spanClass = null;

	/**
	 * Not shared: each call returns a new instance bound to the given handler and spanClass.
	 */
	public static MovementMethod getInstance(Handler handler, Class spanClass) {
		SpanLinkMovementMethod method = new SpanLinkMovementMethod();
		method.handler = handler;
		method.spanClass = spanClass;
		return method;
	}

	@Override
	public boolean canSelectArbitrarily() {
		return true;
	}

	@Override
	public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
			KeyEvent event) {
		// Returns false, so a key release never activates a span; only touch reaches the handler.
		return false;
	}

	@Override
	public boolean onTouchEvent(final TextView widget, final Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		// 按下
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
		}

		// 离开
		if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			upY = (int) event.getY();
			// A tap counts only if the finger moved under 10 pixels on both axes; e.g. down at
			// (100,50) and up at (108,55) passes, while up at (112,50) does not.
			if ((Math.abs(downX - upX) < 10) && (Math.abs(downY - upY) < 10)) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Converts view coordinates to layout coordinates by removing padding and adding
				// scroll, so the same point maps to the same character however far the text is
				// scrolled.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range at the offset returns every span covering that character.
				Object[] spans = buffer.getSpans(off, off, spanClass);
				if (spans.length != 0) {
					Selection.setSelection(buffer,
							buffer.getSpanStart(spans[0]),
							buffer.getSpanEnd(spans[0]));
					// The full span array goes to the receiver, not just the selected first span.
					ClickSpanHolder holder = new ClickSpanHolder();
					holder.setData(spans);
					holder.setTextView(widget);
					Message msg = handler.obtainMessage();
					msg.obj = holder;
					msg.what = 1011;
					msg.sendToTarget();
				}
			}
		}

		// The event is always consumed, including moves and taps that hit no span.
		return true;
	}

}
