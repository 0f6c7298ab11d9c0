// Stand-in for the share/sign-in SDK: the Wechat platform, known to the app by its name only.
package cn.sharesdk.wechat.a;

public class a {
    public static final String u = "Wechat";
}
