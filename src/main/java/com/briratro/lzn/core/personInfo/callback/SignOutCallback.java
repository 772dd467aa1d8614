/*
 * Callback contract with one method, signOut, called to perform a logout.
 */
package com.briratro.lzn.core.personInfo.callback;

public interface SignOutCallback {
    /**
     * 退出登录的接口
     */
    void signOut();

}
