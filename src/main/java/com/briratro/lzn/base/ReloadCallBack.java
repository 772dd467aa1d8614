package com.briratro.lzn.base;

/**
 * Reload action of the no-network layout, for screens that name it onReload.
 */
public abstract class ReloadCallBack extends BaseTask {

	public abstract void onReload();

	@Override
	public void doWork() {
		onReload();
	}
}
