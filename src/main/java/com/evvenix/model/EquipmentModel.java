/*
 * Equipment list answer: data holds one entry per item with id, name, pic_url and filter.
 * EquipDetailModel carries the same four fields plus price and desc.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 装备 (EquipService/all)
 */
public class EquipmentModel extends BaseModel {
    private ArrayList<EquipmentMasterModel> data;

    public ArrayList<EquipmentMasterModel> getData() { return data; }
    public void setData(ArrayList<EquipmentMasterModel> data) { this.data = data; }

    public static class EquipmentMasterModel {
        private String id;
        private String name;
        private String pic_url;
        /**
         * filter is kept as text as it stands; the class neither compares nor splits it.
         */
        private String filter;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getFilter() { return filter; }
        public void setFilter(String filter) { this.filter = filter; }
    }
}
