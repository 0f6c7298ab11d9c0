// Stand-in for the share/sign-in SDK: PlatformActionListener.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface c {
    /** onComplete */
    void a(b platform, int action, HashMap<String, Object> res);

    /** onError */
    void a(b platform, int action, Throwable t);

    /** onCancel */
    void a(b platform, int action);
}
