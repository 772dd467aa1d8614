// Stand-in for the Umeng common SDK UMConfigure class (the real SDK is not served by any registry).
package com.umeng.commonsdk;

import android.content.Context;

/**
 * There is no Umeng service: init calls are taken and nothing starts.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
