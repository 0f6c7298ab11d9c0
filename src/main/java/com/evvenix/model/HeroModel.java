/*
 * Hero list answer: data holds one HeroMasterModel per hero. Each entry is a short form of
 * HeroDetailModel's data, with id, name, nickname and pic_url plus the extra free and filter
 * fields.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 英雄列表 (RolesService/all)
 */
public class HeroModel extends BaseModel {
    private ArrayList<HeroMasterModel> data;

    public ArrayList<HeroMasterModel> getData() { return data; }
    public void setData(ArrayList<HeroMasterModel> data) { this.data = data; }

    public static class HeroMasterModel {
        /**
         * These four fields match those of HeroDetailMasterModel by name and type.
         */
        private String id;
        private String name;
        private String nickname;
        private String pic_url;
        /**
         * free and filter are kept as text as they stand. The class tests neither, so any flag or
         * match logic is the caller's.
         */
        private String free;
        private String filter;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getFree() { return free; }
        public void setFree(String free) { this.free = free; }
        public String getFilter() { return filter; }
        public void setFilter(String filter) { this.filter = filter; }
    }
}
