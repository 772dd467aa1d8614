// Stand-in for the ShareSDK WechatMoments platform class (the real SDK is not served by any registry).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
