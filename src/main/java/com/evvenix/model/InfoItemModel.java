/*
 * News item list answer: data holds one InfoItemMasterModel per item with id, title, desc,
 * published, pic_url and video_url. MyFavItemModel entries share the first five of these fields.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 资讯条目 (ItemsService/lists)
 */
public class InfoItemModel extends BaseModel {
    private ArrayList<InfoItemMasterModel> data;

    public ArrayList<InfoItemMasterModel> getData() { return data; }
    public void setData(ArrayList<InfoItemMasterModel> data) { this.data = data; }

    public static class InfoItemMasterModel {
        private String id;
        private String title;
        private String desc;
        private String published;
        private String pic_url;
        /**
         * video_url is a separate field from pic_url, and nothing here gives it a default when an
         * item has no video.
         */
        private String video_url;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getPublished() { return published; }
        public void setPublished(String published) { this.published = published; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getVideo_url() { return video_url; }
        public void setVideo_url(String video_url) { this.video_url = video_url; }
    }
}
