package com.briratro.lzn.base;

import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.support.OnCompleteListener;

/**
 * A piece of work to run later: as the reload action of the no-network layout (posted as a
 * Runnable) or as the reload that runAfterLogin runs once the login screen comes back logged in.
 * Its callers make their first load themselves, so for a user who is already logged in when the
 * task is made, the call that runAfterLogin makes at once does nothing.
 */
public abstract class BaseTask implements Runnable, OnCompleteListener {

	private final boolean madeLoggedOut = !LoginState.isLoggedIn(AppInitializer.appContext);

	public abstract void doWork();

	@Override
	public void run() {
		doWork();
	}

	@Override
	public void onComplete() {
		if (madeLoggedOut) {
			doWork();
		}
	}
}
