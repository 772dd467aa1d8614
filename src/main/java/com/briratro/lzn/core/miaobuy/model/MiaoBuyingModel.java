/*
 * Serializable POST_MIAO_BUY payload: counts for both channels plus one page of Product entries.
 */
package com.briratro.lzn.core.miaobuy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:秒杀接口数据类
 */
public class MiaoBuyingModel implements Serializable {

    /**
     * 正在抢购总数
     */
    public Integer total0;

    /**
     * 抢购预告总数
     */
    public Integer total1;

    public List<Product> miao;
}
