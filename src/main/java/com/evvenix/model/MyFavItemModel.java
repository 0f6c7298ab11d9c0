/*
 * Favourite item list answer: data holds one entry per item with id, title, desc, published,
 * pic_url and cattype.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 收藏的条目 (UsersService/myFavItem)
 */
public class MyFavItemModel extends BaseModel {
    private ArrayList<MyFavItemMasterModel> data;

    public ArrayList<MyFavItemMasterModel> getData() { return data; }
    public void setData(ArrayList<MyFavItemMasterModel> data) { this.data = data; }

    public static class MyFavItemMasterModel {
        private String id;
        private String title;
        private String desc;
        private String published;
        private String pic_url;
        /**
         * cattype takes the place of InfoItemModel's video_url. Like AdModel's cattype, it is kept
         * as received and not interpreted by the class.
         */
        private String cattype;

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
        public String getCattype() { return cattype; }
        public void setCattype(String cattype) { this.cattype = cattype; }
    }
}
