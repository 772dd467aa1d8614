package com.briratro.lzn.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.briratro.lzn.log.Logger;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

public class DownService extends IntentService {
	Logger logger = new Logger("DownService");
	private Context context = this;
	private UpdateResponse updateInfo;

	public DownService() {
		super("DownService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.info("----->onDestroy");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logger.info("----->onHandleIntent");
		UpdateResponse info = (UpdateResponse) intent.getExtras().getSerializable("obj");
		if (info != null) {
			UmengUpdateAgent.startDownload(context, info);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before super queues the intent; onHandleIntent reads the
		// payload from its own intent on the worker thread. It expects a Serializable
		// UpdateResponse under "obj".
		updateInfo = (UpdateResponse) intent.getExtras().getSerializable("obj");
		logger.info("----->updateInfo.version = " + updateInfo.version);
		logger.info("----->i = " + intent.getExtras().get("i"));
		return super.onStartCommand(intent, flags, startId);
	}
}
