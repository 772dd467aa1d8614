// Stand-in for the Alibaba trade SDK AlibcTradeInitCallback interface (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
