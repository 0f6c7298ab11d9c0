// Stand-in for the share/sign-in SDK: the WechatMoments platform, known to the app by its name only.
package cn.sharesdk.wechat.b;

public class a {
    public static final String u = "WechatMoments";
}
