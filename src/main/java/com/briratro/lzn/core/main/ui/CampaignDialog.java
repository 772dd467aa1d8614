/*
 * Stores the download url given through setUrl or setDownloadUrl and reads it only when the update
 * button is tapped. The setUpdate* methods just forward to setTitleText and setContent. Only
 * touches outside the dialog are ignored; setCancelable is not called here, so the back key keeps
 * the default Dialog behaviour.
 */
package com.briratro.lzn.core.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.main.activity.UpdateProgressActivity;

/**
 * Tells about a new version: its title and what changed. "立即更新" downloads the package from
 * the given url in UpdateProgressActivity; "以后再说" only closes the dialog.
 */
public class CampaignDialog extends Dialog {

	/**
	 * Kept so the update button starts UpdateProgressActivity from the activity, not from the
	 * dialog.
	 */
	private final Activity activity;
	private TextView titleView;
	private TextView contentView;
	private String url;

	public CampaignDialog(Activity activity) {
		super(activity, R.style.MyDialog);
		this.activity = activity;
		setContentView(R.layout.dialog_campaign);
		setCanceledOnTouchOutside(false);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, so it is gone even when no url is set.
				dismiss();
				// A null or empty url means the button only closes the dialog.
				if (!TextUtils.isEmpty(url)) {
					UpdateProgressActivity.start(CampaignDialog.this.activity, url);
				}
			}
		});
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * An empty title keeps the default "发现新版本".
	 */
	public void setTitleText(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setDownloadUrl(String url) {
		setUrl(url);
	}

	public void setUpdateTitle(String title) {
		setTitleText(title);
	}

	public void setUpdateContent(String content) {
		setContent(content);
	}
}
