// Stand-in for the Alibaba trade SDK AlibcPayResult class (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

/**
 * The orders of a payment.
 */
public class AlibcPayResult {
    public List<String> paySuccessOrders;
}
