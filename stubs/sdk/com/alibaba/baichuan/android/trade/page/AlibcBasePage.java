// Stand-in for the Alibaba trade SDK AlibcBasePage class (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade.page;

/**
 * A trade page to open (item detail, cart, ...).
 */
public abstract class AlibcBasePage {
}
