package com.evvenix.model;

/**
 * 英雄收藏 (favRole, defavRole, isRoleFaved): data is "TRUE" or "FALSE"
 */
public class FavRoleModel extends BaseModel {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
