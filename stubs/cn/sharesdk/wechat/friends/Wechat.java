/*
 * Stand-in for the ShareSDK WeChat friends platform: the app only creates its ShareParams, which
 * it fills with nothing, so they keep nothing.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static class ShareParams {
    }
}
