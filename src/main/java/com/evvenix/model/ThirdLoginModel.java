/*
 * Plain holder for an account returned by a third-party sign-in, with a getter and setter for each
 * of nickname, avatar, openid, third_name and third_token. ThirdLoginListener receives one only
 * with COMPLETE. Nothing here checks or fills the values.
 */
package com.evvenix.model;

/**
 * The account a third-party sign-in returned.
 */
public class ThirdLoginModel {
    private String nickname;
    private String avatar;
    private String openid;
    /**
     * These two fields keep their underscores in the accessor names, getThird_name and
     * getThird_token.
     */
    private String third_name;
    private String third_token;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getThird_name() {
        return third_name;
    }

    public void setThird_name(String third_name) {
        this.third_name = third_name;
    }

    public String getThird_token() {
        return third_token;
    }

    public void setThird_token(String third_token) {
        this.third_token = third_token;
    }
}
