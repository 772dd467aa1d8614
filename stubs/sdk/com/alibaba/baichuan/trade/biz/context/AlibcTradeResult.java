// Stand-in for the Alibaba trade SDK AlibcTradeResult class (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.context;

/**
 * The result of a trade: a cart addition or a payment.
 */
public class AlibcTradeResult {
    public AlibcResultType resultType;
    public AlibcPayResult payResult;
}
