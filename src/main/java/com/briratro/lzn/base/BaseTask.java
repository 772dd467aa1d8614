package com.briratro.lzn.base;

import com.briratro.lzn.support.OnCompleteListener;

/**
 * A piece of work to run later: as the reload action of the no-network layout (posted as a
 * Runnable) or as the action that runAfterLogin runs once the user is logged in.
 */
public abstract class BaseTask implements Runnable, OnCompleteListener {

	public abstract void doWork();

	@Override
	public void run() {
		doWork();
	}

	@Override
	public void onComplete() {
		doWork();
	}
}
