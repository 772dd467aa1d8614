/*
 * Reports the login state that LoginButtonThread polls every 300 ms.
 */
package com.briratro.lzn.core.login;

/**
 * @类名 LoginStatusProvider
 */
public interface LoginStatusProvider {

    boolean isLoggedIn();
}
