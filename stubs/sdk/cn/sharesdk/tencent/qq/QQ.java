// Stand-in for the ShareSDK QQ platform class (the real SDK is not served by any registry).
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
