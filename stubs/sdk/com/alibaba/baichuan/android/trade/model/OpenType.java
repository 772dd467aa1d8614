// Stand-in for the Alibaba trade SDK OpenType enum (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native
}
