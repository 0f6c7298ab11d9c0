package com.evvenix.model;

/**
 * Fields every answer of the server has: code ("200", "304", or an error code with msg) and the
 * data version, both as text.
 */
public class BaseModel {
    private String code;
    private String version;
    private String msg;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
