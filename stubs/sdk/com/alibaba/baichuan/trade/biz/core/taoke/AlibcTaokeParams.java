// Stand-in for the Alibaba trade SDK AlibcTaokeParams class (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

/**
 * Affiliate (taoke) parameters sent with a trade page.
 */
public class AlibcTaokeParams {
    public String pid;
    public String unionId;
    public String subPid;
    public Map<String, String> extraParams;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }
}
