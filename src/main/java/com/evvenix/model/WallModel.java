/*
 * Response model whose data is a list of wallpapers on top of BaseModel. Each wallpaper has an id,
 * a picture address and a thumbnail address.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 壁纸 (RolesService/paper, AroundService/paper)
 */
public class WallModel extends BaseModel {
    private ArrayList<WallMasterModel> data;

    public ArrayList<WallMasterModel> getData() { return data; }
    public void setData(ArrayList<WallMasterModel> data) { this.data = data; }

    /**
     * One wallpaper. pic_url and pic_thumb_url are plain strings, and nothing here checks or loads
     * them.
     */
    public static class WallMasterModel {
        private String id;
        private String pic_url;
        private String pic_thumb_url;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getPic_thumb_url() { return pic_thumb_url; }
        public void setPic_thumb_url(String pic_thumb_url) { this.pic_thumb_url = pic_thumb_url; }
    }
}
