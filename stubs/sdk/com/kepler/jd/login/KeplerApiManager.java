// Stand-in for the JD Kepler SDK KeplerApiManager class (the real SDK is not served by any registry).
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

/**
 * JD Kepler: init, login and JD pages. There is no JD service here: init fails, nobody is ever
 * logged in, login fails, and the pages are not opened.
 */
public class KeplerApiManager {
    /** Failure code given to LoginListener.authFailed when JD login cannot be reached. */
    public static final int CODE_UNAVAILABLE = -1;

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    /**
     * Answers at once on the calling thread with onFailure.
     */
    public static void asyncInitSdk(Application application, String appKey, String appSecret,
                                    AsyncInitListener listener) {
        listener.onFailure();
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public boolean isKeplerLogined() {
        return false;
    }

    /**
     * Answers at once on the calling thread with authFailed.
     */
    public void login(Activity activity, LoginListener listener) {
        listener.authFailed(CODE_UNAVAILABLE);
    }

    /**
     * Nobody is logged in, so there is no authorisation to cancel.
     */
    public void cancelAuth(Context context) {
    }

    public void openNavigationWebViewPage(String url) throws KeplerBufferOverflowException {
    }

    public void openItemDetailsWebViewPage(String url, String key) throws KeplerBufferOverflowException {
    }

    public void openJDUrlWebViewPage(String url, String key) throws KeplerBufferOverflowException {
    }
}
