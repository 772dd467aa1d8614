// Stand-in for the Alibaba trade SDK AlibcMyCartsPage class (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade.page;

/**
 * The user's Taobao cart.
 */
public class AlibcMyCartsPage extends AlibcBasePage {
    @Override
    public String toString() {
        return "AlibcMyCartsPage";
    }
}
