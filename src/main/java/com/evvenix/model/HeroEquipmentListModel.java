/*
 * Equipment builds of one hero: data holds one entry per build, each with its own id, the hero's
 * role_id, a name, a desc and equip.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 英雄出装列表 (RolesService/equipList)
 */
public class HeroEquipmentListModel extends BaseModel {
    private ArrayList<HeroEquipmentListMasterModel> data;

    public ArrayList<HeroEquipmentListMasterModel> getData() { return data; }
    public void setData(ArrayList<HeroEquipmentListMasterModel> data) { this.data = data; }

    public static class HeroEquipmentListMasterModel {
        private String id;
        /**
         * role_id repeats the hero's id in every entry, so all entries of one answer can be
         * checked against the hero that was asked for.
         */
        private String role_id;
        private String name;
        private String desc;
        /**
         * equip is a single String, not a list; any splitting of it into items is left to the
         * caller.
         */
        private String equip;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getRole_id() { return role_id; }
        public void setRole_id(String role_id) { this.role_id = role_id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getEquip() { return equip; }
        public void setEquip(String equip) { this.equip = equip; }
    }
}
