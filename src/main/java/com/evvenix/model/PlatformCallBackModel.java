/*
 * Holder that packs the four arguments of one SDK callback into a single object: the platform as a
 * cn.sharesdk.framework.b, an int action, a HashMap of values and a Throwable. Each is set through
 * its own setter and read back on the handling side.
 */
package com.evvenix.model;

import java.util.HashMap;

/**
 * One SDK callback, carried in a Message to the platform's handler.
 */
public class PlatformCallBackModel {
    private cn.sharesdk.framework.b platform;
    /**
     * action is a plain int with no check here, and it stays 0 until setAction is called.
     */
    private int action;
    private HashMap<String, Object> hashMap;
    /**
     * Null until setThrowable is called, since only the setter assigns it.
     */
    private Throwable throwable;

    public cn.sharesdk.framework.b getPlatform() {
        return platform;
    }

    public void setPlatform(cn.sharesdk.framework.b platform) {
        this.platform = platform;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
