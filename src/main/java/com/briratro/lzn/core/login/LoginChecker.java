/*
 * Runs the callback when the user is logged in, and otherwise opens LoginActivity instead.
 */
package com.briratro.lzn.core.login;

import android.app.Activity;
import android.content.Intent;

import com.briratro.lzn.config.LoginState;

/**
 * @类名 LoginChecker
 */
public class LoginChecker {

    private LoginCallback callback;
    private Activity activity;

    public LoginChecker(Activity activity, LoginCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * 当用户未登陆时,提示用户登陆
     *
     */
    public void requireLogin() {
        if (!LoginState.isLoggedIn(activity)) {
            // 如果没有登陆,提示用户登陆
            Intent i = new Intent(activity, LoginActivity.class);
            // The callback is not invoked on this path, and nothing here calls it after login
            // finishes.
            activity.startActivity(i);
        } else {
            // 如果已经登陆,执行回调
            callback.onLoggedIn();
        }
    }


}
