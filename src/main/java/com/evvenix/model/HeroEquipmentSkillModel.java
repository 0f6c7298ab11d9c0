/*
 * Holds a parsed hero skill response whose data is a list of skill entries, each with an id, an
 * order value and a description, all kept as strings. The order is stored as text, so any sorting
 * by it is left to callers.
 */
package com.evvenix.model;

import java.util.ArrayList;

public class HeroEquipmentSkillModel extends BaseModel {
    /**
     * Has no initializer, so getData returns null until setData is called.
     */
    private ArrayList<HeroEquipmentSkillMasterModel> data;

    public ArrayList<HeroEquipmentSkillMasterModel> getData() {
        return data;
    }

    public void setData(ArrayList<HeroEquipmentSkillMasterModel> data) {
        this.data = data;
    }

    /**
     * An inner (non-static) class, so each entry needs an enclosing HeroEquipmentSkillModel
     * instance to be created.
     */
    public class HeroEquipmentSkillMasterModel {
        private String id;
        private String skill_order;
        private String skill_desc;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSkill_order() {
            return skill_order;
        }

        public void setSkill_order(String skill_order) {
            this.skill_order = skill_order;
        }

        public String getSkill_desc() {
            return skill_desc;
        }

        public void setSkill_desc(String skill_desc) {
            this.skill_desc = skill_desc;
        }

    }
}
