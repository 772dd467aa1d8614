package com.briratro.lzn.core.main.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Detail of a selected deal ("isSelect" true): the same screen as DetailBrokeActivity in select
 * mode, opened by id, or from a list with the row's preview data so the page shows at once.
 */
public class DetailActivity extends DetailBrokeActivity {

	public static void start(Context context, String id) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isSelect", true);
		context.startActivity(intent);
	}

	/**
	 * With isFromMainIndex the screen shows the preview at once and returns position as
	 * "hasReadPosition" in its result.
	 */
	public static Intent createIntent(Context context, String id, String title, String title1, String picUrl,
			String mall, int readCount, String time, int picWidth, int picHeight, int position,
			boolean isFromMainIndex) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isSelect", true);
		intent.putExtra("title", title);
		intent.putExtra("title1", title1);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("mall", mall);
		intent.putExtra("readCount", readCount);
		intent.putExtra("time", time);
		intent.putExtra("picWidth", picWidth);
		intent.putExtra("picHeight", picHeight);
		intent.putExtra("position", position);
		intent.putExtra("isFromMainIndex", isFromMainIndex);
		return intent;
	}
}
