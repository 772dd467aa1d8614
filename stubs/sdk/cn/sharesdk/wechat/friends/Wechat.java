// Stand-in for the ShareSDK Wechat (friends) platform class (the real SDK is not served by any registry).
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
