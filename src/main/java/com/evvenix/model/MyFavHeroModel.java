/*
 * Favourite hero list answer: data holds one entry per hero with role_id, name, nickname and
 * pic_url.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 收藏的英雄 (UsersService/myFavRole)
 */
public class MyFavHeroModel extends BaseModel {
    private ArrayList<MyFavHeroMasterModel> data;

    public ArrayList<MyFavHeroMasterModel> getData() { return data; }
    public void setData(ArrayList<MyFavHeroMasterModel> data) { this.data = data; }

    public static class MyFavHeroMasterModel {
        /**
         * The hero is identified by role_id here, where HeroModel and HeroDetailModel entries use
         * id. The favourite itself has no separate id.
         */
        private String role_id;
        private String name;
        private String nickname;
        private String pic_url;

        public String getRole_id() { return role_id; }
        public void setRole_id(String role_id) { this.role_id = role_id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
    }
}
