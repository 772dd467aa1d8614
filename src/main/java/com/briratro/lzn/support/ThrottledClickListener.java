package com.briratro.lzn.support;

import android.view.View;

/**
 * a onClickListener for button, img to prevent malicious clicking
 * <br/>
 * <p/>
 * useful for UI (eg: button or tab clicking) handling which may cause some error by quick click
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private int intervalMillis;
    private long lastClickTime;

    /**
     * The default window is 1200 ms between accepted clicks.
     */
    public ThrottledClickListener() {
        this(1200);
    }

    public ThrottledClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * single click will not be ignored
     * @param v view be clicked
     */
    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // A click less than intervalMillis after the last accepted one is dropped. The first click
        // passes because lastClickTime starts at 0.
        if (now - lastClickTime < intervalMillis) return;
        lastClickTime = System.currentTimeMillis();
        onSingleClick(v);
    }

}
