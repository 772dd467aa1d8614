/*
 * Receives trade results from the Alibc trade SDK and acts only on payment results. It joins the
 * paid order ids with commas and passes them to BaichuanHelper.pullOrder as a confirmed order.
 * Cart results and failures do nothing.
 */
package com.briratro.lzn.third.baichuan;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.List;

public class BaiChunaCallback implements AlibcTradeCallback {
    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {
        if (tradeResult.resultType.equals(AlibcResultType.TYPECART)) {
            // 加入购物车成功
        } else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)) {
            try {
                String tkOrderId = "";
                // With no pay result or no order list, tkOrderId stays empty, and pullOrder is
                // still called with that empty string.
                List<String> orders = tradeResult.payResult != null ? tradeResult.payResult.paySuccessOrders : null;
                if (orders != null && orders.size() > 0) {
                    if (orders.size() == 1) {
                        tkOrderId = orders.get(0).toString();
                    } else {
                        for (Object order : orders) {
                            tkOrderId += order.toString() + ",";
                        }
                        // The loop leaves a trailing comma, which this cuts off: ["a","b"] becomes
                        // "a,b," and then "a,b".
                        tkOrderId = tkOrderId.substring(0, tkOrderId.length() - 1);
                    }
                }
                BaichuanHelper.pullOrder(tkOrderId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {

    }
}
