// Stand-in for the Alibaba trade SDK AlibcResultType enum (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART, TYPEPAY
}
