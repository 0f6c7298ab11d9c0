/*
 * Answer of the ads request: BaseModel supplies code, version and msg, and data holds the list of
 * banners, one AdMasterModel per banner.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 广告 (ItemsService/ads): a banner that opens an item
 */
public class AdModel extends BaseModel {
    /**
     * Null until set, so a caller checks it as well as the code before iterating.
     */
    private ArrayList<AdMasterModel> data;

    public ArrayList<AdMasterModel> getData() { return data; }
    public void setData(ArrayList<AdMasterModel> data) { this.data = data; }

    public static class AdMasterModel {
        private String id;
        private String title;
        private String pic_url;
        /**
         * item_id names the item the banner opens, and cattype travels beside it as it stands.
         * Both are plain text, and neither is checked here.
         */
        private String item_id;
        private String cattype;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getItem_id() { return item_id; }
        public void setItem_id(String item_id) { this.item_id = item_id; }
        public String getCattype() { return cattype; }
        public void setCattype(String cattype) { this.cattype = cattype; }
    }
}
