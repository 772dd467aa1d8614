/*
 * Gives empty versions of the four setup hooks of BaseFragActivity, so subclasses override only
 * the ones they need.
 */
package com.briratro.lzn.base;

public class SimpleFragActivity extends BaseFragActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initState() {

    }
}
