/*
 * Single-equipment answer: unlike the list models, data is one EquipDetailMasterModel rather than
 * a list. It has the four fields of an EquipmentModel entry plus price and desc.
 */
package com.evvenix.model;

/**
 * 装备详情 (EquipService/detail)
 */
public class EquipDetailModel extends BaseModel {
    /**
     * Null until set. There is no list that could be empty, so a missing item shows up only as
     * null here.
     */
    private EquipDetailMasterModel data;

    public EquipDetailMasterModel getData() { return data; }
    public void setData(EquipDetailMasterModel data) { this.data = data; }

    public static class EquipDetailMasterModel {
        private String id;
        private String name;
        private String pic_url;
        private String filter;
        /**
         * price is text like every field here, so any arithmetic on it needs parsing first.
         */
        private String price;
        private String desc;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getFilter() { return filter; }
        public void setFilter(String filter) { this.filter = filter; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
    }
}
