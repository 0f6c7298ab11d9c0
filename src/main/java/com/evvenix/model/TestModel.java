/*
 * Response model that carries one string, data, on top of BaseModel.
 */
package com.evvenix.model;

/**
 * 测试 (TestService/t)
 */
public class TestModel extends BaseModel {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
