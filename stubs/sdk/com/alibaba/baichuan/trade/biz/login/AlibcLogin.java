// Stand-in for the Alibaba trade SDK AlibcLogin class (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.login;

/**
 * Taobao login. There is no Taobao account service here: nobody is ever logged in and every login
 * attempt fails.
 */
public class AlibcLogin {
    /** Failure code given when the login service cannot be reached. */
    public static final int CODE_UNAVAILABLE = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    /**
     * Answers at once on the calling thread with onFailure.
     */
    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(CODE_UNAVAILABLE, "Taobao login is not available");
    }

    /**
     * Nobody is logged in, so there is nothing to log out: answers onSuccess at once.
     */
    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0, null, null);
    }
}
