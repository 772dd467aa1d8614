// Stand-in for the Alibaba trade SDK AlibcTradeSDK class (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

/**
 * The SDK's init. There is no Alibaba trade service to register with, so init refuses.
 */
public class AlibcTradeSDK {
    /** Failure code given when the trade service cannot be reached. */
    public static final int CODE_UNAVAILABLE = -1;

    /**
     * Answers at once on the calling thread with onFailure.
     */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onFailure(CODE_UNAVAILABLE, "Alibaba trade SDK is not available");
    }

    public static void destory() {
    }
}
