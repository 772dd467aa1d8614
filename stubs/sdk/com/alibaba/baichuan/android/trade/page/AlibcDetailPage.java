// Stand-in for the Alibaba trade SDK AlibcDetailPage class (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade.page;

/**
 * The detail page of one Taobao item.
 */
public class AlibcDetailPage extends AlibcBasePage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "AlibcDetailPage{itemId=" + itemId + "}";
    }
}
