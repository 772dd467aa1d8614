package com.briratro.lzn.core.miaobuy.model;

import java.io.Serializable;

/**
 * 描述:秒杀商品数据类
 */
public class Product implements Serializable {

    public String title;//商品名称
    public String subtitle;//副标题
    public String tag;//商品标签
    public String pic;//商品图片链接
    public String priceori;//原价
    public String price;//价格
    public String soldnum;//	已卖出件数
    public Integer total;//	商品总数
    public String url;//	商品链接
    public Integer number;
    public String start;//商品开始抢购的时间
    /**
     * Unlike start, which is a String, the end time is a boxed Long, so it may be null.
     */
    public Long endtime;//商品结束抢购的时间
}
