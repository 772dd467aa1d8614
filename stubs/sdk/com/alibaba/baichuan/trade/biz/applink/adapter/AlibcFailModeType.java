// Stand-in for the Alibaba trade SDK AlibcFailModeType enum (the real SDK is not served by any registry).
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeNONE, AlibcNativeFailModeJumpBROWER, AlibcNativeFailModeJumpDOWNLOAD, AlibcNativeFailModeJumpH5
}
