// Stand-in for the Getui push SDK PushManager class (the real SDK is not served by any registry).
package com.igexin.sdk;

import android.content.Context;

/**
 * The push switch and quiet hours. There is no push service to tell; the settings are kept in
 * memory for the process.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean pushTurnedOn = true;
    private int silentBeginHour;
    private int silentDuration;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts push. There is no push service to connect to, so nothing arrives.
     */
    public void initialize(Context context) {
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushTurnedOn;
    }

    public synchronized void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushTurnedOn = false;
    }

    /**
     * Quiet hours start at beginHour and last duration hours; a duration of 0 clears them.
     */
    public synchronized boolean setSilentTime(Context context, int beginHour, int duration) {
        silentBeginHour = beginHour;
        silentDuration = duration;
        return true;
    }
}
