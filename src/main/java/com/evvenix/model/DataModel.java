package com.evvenix.model;

/**
 * Result of a user action (comment, vote, favourite, error report): data is "TRUE" or "FALSE"
 */
public class DataModel extends BaseModel {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
