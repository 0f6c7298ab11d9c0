/*
 * Holds a parsed response for one video: a single data object rather than a list, carrying the
 * title, three playback urls by quality, publish and length values, a source url and a play
 * switch. Every field is a String and is filled only through its setter, so no time, length or
 * switch value is converted here. A caller picking a quality reads the matching url getter and
 * must handle null, because nothing sets a default.
 */
package com.evvenix.model;

/**
 * 视频信息Model
 *
 */
public class VideoInfoModel extends BaseModel {

    /**
     * Null until setData is called, so callers must check it before reading any video field.
     */
    private VideoInfoMasterModel data;

    public VideoInfoMasterModel getData() {
        return data;
    }

    public void setData(VideoInfoMasterModel data) {
        this.data = data;
    }

    /**
     * Declared static, so it can be created without an enclosing VideoInfoModel instance.
     */
    public static class VideoInfoMasterModel {

        private String id;
        private String title;
        private String sd_url;// 标清视频url
        private String hd_url;// 高清视频url
        private String shd_url;// 超清视频url
        /**
         * Kept as raw text, with no date parsing or formatting applied here.
         */
        private String published;
        private String video_length;
        private String from_url;
        /**
         * Stored as given; this class does not interpret its value.
         */
        private String play_switch;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSd_url() {
            return sd_url;
        }

        public void setSd_url(String sd_url) {
            this.sd_url = sd_url;
        }

        public String getHd_url() {
            return hd_url;
        }

        public void setHd_url(String hd_url) {
            this.hd_url = hd_url;
        }

        public String getShd_url() {
            return shd_url;
        }

        public void setShd_url(String shd_url) {
            this.shd_url = shd_url;
        }

        public String getPublished() {
            return published;
        }

        public void setPublished(String published) {
            this.published = published;
        }

        public String getVideo_length() {
            return video_length;
        }

        public void setVideo_length(String video_length) {
            this.video_length = video_length;
        }

        public String getFrom_url() {
            return from_url;
        }

        public void setFrom_url(String from_url) {
            this.from_url = from_url;
        }

        public String getPlay_switch() {
            return play_switch;
        }

        public void setPlay_switch(String play_switch) {
            this.play_switch = play_switch;
        }
    }
}
