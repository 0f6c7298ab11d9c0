// Stand-in for the share/sign-in SDK: the WechatFavorite platform, known to the app by its name only.
package cn.sharesdk.wechat.c;

public class a {
    public static final String u = "WechatFavorite";
}
