/*
 * Login answer read by LoginFragment. Success needs a code equal to ApiService.OK_CODE and a
 * non-null data; its userid, token and nickname are then stored under keys of the same names.
 */
package com.evvenix.model;

/**
 * 登录 (UsersService/login)
 */
public class LoginModel extends BaseModel {
    private LoginMasterModel data;

    public LoginMasterModel getData() { return data; }
    public void setData(LoginMasterModel data) { this.data = data; }

    /**
     * The three fields map one to one onto the UserManager keys "userid", "token" and "nickname".
     */
    public static class LoginMasterModel {
        private String userid;
        private String token;
        private String nickname;

        public String getUserid() { return userid; }
        public void setUserid(String userid) { this.userid = userid; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
    }
}
