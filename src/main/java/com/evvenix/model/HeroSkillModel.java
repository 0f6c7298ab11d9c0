/*
 * Skill list answer for a hero: data holds one HeroSkillMasterModel per skill. Each has a name,
 * desc and picture along with the key, cold, detail, range, consume and distance fields. All of
 * them are text, so the model neither orders the skills nor checks any value, and the list keeps
 * the order in which it was filled.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 英雄技能 (RolesService/skill)
 */
public class HeroSkillModel extends BaseModel {
    private ArrayList<HeroSkillMasterModel> data;

    public ArrayList<HeroSkillMasterModel> getData() { return data; }
    public void setData(ArrayList<HeroSkillMasterModel> data) { this.data = data; }

    public static class HeroSkillMasterModel {
        private String id;
        private String name;
        private String desc;
        private String pic_url;
        /**
         * key, cold, range, consume and distance are kept exactly as received. A caller wanting a
         * number parses them first, for example "12" to 12.
         */
        private String key;
        private String cold;
        /**
         * detail sits beside desc as a second text field; neither is trimmed or merged here.
         */
        private String detail;
        private String range;
        private String consume;
        private String distance;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getCold() { return cold; }
        public void setCold(String cold) { this.cold = cold; }
        public String getDetail() { return detail; }
        public void setDetail(String detail) { this.detail = detail; }
        public String getRange() { return range; }
        public void setRange(String range) { this.range = range; }
        public String getConsume() { return consume; }
        public void setConsume(String consume) { this.consume = consume; }
        public String getDistance() { return distance; }
        public void setDistance(String distance) { this.distance = distance; }
    }
}
