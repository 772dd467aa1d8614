/*
 * Wraps the JD Kepler SDK. init starts asynchronous SDK setup with the app key and secret and only
 * logs whether it worked. Each open method hands its arguments to the SDK's web view service,
 * printing and swallowing any KeplerBufferOverflowException.
 */
package com.briratro.lzn.third.jd;

import android.app.Application;
import android.util.Log;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerHelper {

    public static void init(Application application) {

        KeplerApiManager.asyncInitSdk(application,
                "YOUR_KEPLER_APP_KEY",
                "YOUR_KEPLER_APP_SECRET",
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.i("JDHelper", "initKepler onSuccess");
                    }

                    @Override
                    public void onFailure() {
                        Log.e("JDHelper", "initKepler onFailure");
                    }
                });
    }

    /**
     * The url is passed unchanged to the navigation web view page.
     */
    public static void openNavigationPage(String url) {
        try {
            KeplerApiManager.getWebViewService().openNavigationWebViewPage(url);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an item details page in the SDK's web view; url and key are forwarded as given.
     */
    public static void openItemDetailsPage(String url, String key) {
        try {
            KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(url, key);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a JD URL page in the SDK's web view; url and key are forwarded as given.
     */
    public static void openJdUrlPage(String url, String key) {
        try {
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, key);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

}
