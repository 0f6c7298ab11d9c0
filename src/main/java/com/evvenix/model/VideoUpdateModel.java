/*
 * Response model whose data is a list of entries, each pairing an id with an updated string, on
 * top of BaseModel.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 专辑更新时间 (CatalogsService/vlistUpdateTime): id is the album (catword) id
 */
public class VideoUpdateModel extends BaseModel {
    private ArrayList<VideoUpdateMasterModel> data;

    public ArrayList<VideoUpdateMasterModel> getData() { return data; }
    public void setData(ArrayList<VideoUpdateMasterModel> data) { this.data = data; }

    /**
     * One list entry. Both fields stay strings, so updated is never parsed here, and comparing it
     * is up to the caller.
     */
    public static class VideoUpdateMasterModel {
        private String id;
        private String updated;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getUpdated() { return updated; }
        public void setUpdated(String updated) { this.updated = updated; }
    }
}
