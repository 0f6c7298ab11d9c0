/*
 * Two-level catalog answer: data lists master entries, each with an id, a name and its own list of
 * slave entries in catword_id. Each slave entry carries an id, name, desc and pic_url. The same
 * shape serves both video albums and equipment filters.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 栏目及其子项 (CatalogsService/all): video albums, equipment filters
 */
public class CataAndFilterModel extends BaseModel {
    private ArrayList<CataAndFilterMasterModel> data;

    public ArrayList<CataAndFilterMasterModel> getData() { return data; }
    public void setData(ArrayList<CataAndFilterMasterModel> data) { this.data = data; }

    public static class CataAndFilterMasterModel {
        private String id;
        private String name;
        /**
         * Despite the _id in its name, catword_id holds whole CataAndFilterSlaveModel entries, not
         * ids. It stays null until set.
         */
        private ArrayList<CataAndFilterSlaveModel> catword_id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public ArrayList<CataAndFilterSlaveModel> getCatword_id() { return catword_id; }
        public void setCatword_id(ArrayList<CataAndFilterSlaveModel> catword_id) { this.catword_id = catword_id; }
    }

    /**
     * A static nested class, so slave entries exist without a master object and are tied to one
     * only by sitting in its catword_id list.
     */
    public static class CataAndFilterSlaveModel {
        private String id;
        private String name;
        private String desc;
        private String pic_url;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
    }
}
