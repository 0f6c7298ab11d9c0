/*
 * Ringtone list answer, shared by the hero ring request and the general ring request: data holds
 * one entry per ringtone with id, name and path_url.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 铃声 (RolesService/ring, AroundService/ring)
 */
public class RingModel extends BaseModel {
    private ArrayList<RingMasterModel> data;

    public ArrayList<RingMasterModel> getData() { return data; }
    public void setData(ArrayList<RingMasterModel> data) { this.data = data; }

    public static class RingMasterModel {
        private String id;
        private String name;
        /**
         * path_url is kept as text; the class neither fetches nor checks it.
         */
        private String path_url;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPath_url() { return path_url; }
        public void setPath_url(String path_url) { this.path_url = path_url; }
    }
}
