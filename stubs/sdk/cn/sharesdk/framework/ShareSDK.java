// Stand-in for the ShareSDK entry class (the real SDK is not served by any registry).
package cn.sharesdk.framework;

public class ShareSDK {
    /**
     * Returns a platform for the given name (Wechat.NAME, WechatMoments.NAME or QQ.NAME).
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
