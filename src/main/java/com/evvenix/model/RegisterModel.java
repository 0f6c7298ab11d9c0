package com.evvenix.model;

/**
 * 注册 (UsersService/reg): data is the new user id
 */
public class RegisterModel extends BaseModel {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
