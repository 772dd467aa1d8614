/*
 * Callback contract with two hooks, one for refreshing and one for cancelling.
 */
package com.briratro.lzn.core.main.activity;

public interface ActivityCallback {

    public void onRefresh();

    public void onCancel();
}
