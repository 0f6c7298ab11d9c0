package com.evvenix.model;

/**
 * 上传头像 (UsersService/newAvatar): data is the URL of the stored file
 */
public class PostFileModel extends BaseModel {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
