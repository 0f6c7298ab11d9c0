/*
 * Holds a parsed hero-equipment detail response whose data is a list of equipment sets, each kept
 * as plain string fields for its id, list id, set name, equips, skills and description. The
 * response-level fields come from BaseModel, and the entries are filled only through their
 * setters, so any structure inside the equips or skills strings is left to callers.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 英雄攻略---详情 数据Model
 */
public class HeroEquipmentDetailModel extends BaseModel {
    /**
     * Starts as an empty list, so getData returns null only after setData(null) has been called.
     */
    private ArrayList<HeroEquipmentDetailMasterModel> data = new ArrayList<HeroEquipmentDetailMasterModel>();

    public ArrayList<HeroEquipmentDetailMasterModel> getData() {
        return data;
    }

    public void setData(ArrayList<HeroEquipmentDetailMasterModel> data) {
        this.data = data;
    }

    /**
     * Declared static, so an entry can be created without an enclosing HeroEquipmentDetailModel
     * instance.
     */
    public static class HeroEquipmentDetailMasterModel {
        private String skills;

        private String id;
        private String equip_list_id;
        private String equipset_name;
        private String equips;
        private String desc;

        public String getSkills() {
            return skills;
        }

        public void setSkills(String skills) {
            this.skills = skills;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEquip_list_id() {
            return equip_list_id;
        }

        public void setEquip_list_id(String equip_list_id) {
            this.equip_list_id = equip_list_id;
        }

        public String getEquipset_name() {
            return equipset_name;
        }

        public void setEquipset_name(String equipset_name) {
            this.equipset_name = equipset_name;
        }

        public String getEquips() {
            return equips;
        }

        public void setEquips(String equips) {
            this.equips = equips;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

    }

}
