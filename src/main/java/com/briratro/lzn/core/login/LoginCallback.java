package com.briratro.lzn.core.login;

/**
 * @类名 LoginCallback
 */
public interface LoginCallback {

    /**
     *  登录成功回调函数
     */
    public void onLoggedIn();
}
