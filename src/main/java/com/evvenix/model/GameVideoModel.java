/*
 * Video list answer: data holds one GameVideoMasterModel per video, each carrying an id, title,
 * desc, pic_url, published and video_length.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 视频列表 (ItemsService/videos)
 */
public class GameVideoModel extends BaseModel {
    /**
     * Null until set; BaseModel's code and version arrive in the same answer.
     */
    private ArrayList<GameVideoMasterModel> data;

    public ArrayList<GameVideoMasterModel> getData() { return data; }
    public void setData(ArrayList<GameVideoMasterModel> data) { this.data = data; }

    public static class GameVideoMasterModel {
        private String id;
        private String title;
        private String desc;
        private String pic_url;
        private String published;
        /**
         * video_length and published are text, and this class fixes no unit or format for them. A
         * caller showing them as numbers or dates must parse them.
         */
        private String video_length;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getPublished() { return published; }
        public void setPublished(String published) { this.published = published; }
        public String getVideo_length() { return video_length; }
        public void setVideo_length(String video_length) { this.video_length = video_length; }
    }
}
