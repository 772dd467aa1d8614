/*
 * A base click listener that adds analytics tracking. Its final onClick runs the subclass's
 * onClickView first and then trackClick, which reads an event key and an optional param from the
 * view's tags. Views with no key set are not tracked.
 */
package com.briratro.lzn.third.stats;

import android.text.TextUtils;
import android.view.View;

import com.briratro.lzn.R;

public abstract class EventClickListener implements View.OnClickListener {
	public static void setEventKey(View v, String eventKey) {
		v.setTag(R.id.tag_event_key, eventKey);
	}
	
	public static void setEventKeyAndParam(View v, String eventKey, String param) {
		v.setTag(R.id.tag_event_key, eventKey);
		v.setTag(R.id.tag_event_param, param);
	}
	
	public static void trackClick(View v) {
		// The tags must hold Strings; any other type set under these ids makes the cast throw.
		String eventKey = (String) v.getTag(R.id.tag_event_key);
		if (!TextUtils.isEmpty(eventKey)) {
			String param = (String) v.getTag(R.id.tag_event_param);
            AnalyticsHelper.onEventWithParam(v.getContext(), eventKey, param);
		}
	}

	@Override
	public final void onClick(View v) {
		onClickView(v);
		trackClick(v);
	}
	
	public abstract void onClickView(View v);
}
