/*
 * Single-hero answer: data is one HeroDetailMasterModel, not a list, holding the hero's names,
 * picture and stat fields. Every field is a String, including moving_speed, armor and mana, so the
 * model checks no ranges and converts no units. A screen that compares or charts two values parses
 * them first. It shares id, name, nickname and pic_url by name with a HeroModel list entry.
 */
package com.evvenix.model;

/**
 * 英雄详情 (RolesService/detail)
 */
public class HeroDetailModel extends BaseModel {
    /**
     * Null until set; a failed request still has BaseModel's code and msg to check.
     */
    private HeroDetailMasterModel data;

    public HeroDetailMasterModel getData() { return data; }
    public void setData(HeroDetailMasterModel data) { this.data = data; }

    public static class HeroDetailMasterModel {
        private String id;
        private String name;
        private String nickname;
        private String pic_url;
        /**
         * undead, damage, assistance and difficulty are stored exactly as received, and the class
         * attaches no scale to them.
         */
        private String undead;
        private String damage;
        private String assistance;
        private String difficulty;
        private String moving_speed;
        private String range;
        private String attack;
        /**
         * strength, agility and intelligence are text. For example, "22" must go through
         * Integer.parseInt before any sum, and a non-numeric value would throw there, not here.
         */
        private String strength;
        private String agility;
        private String intelligence;
        private String armor;
        private String blood;
        private String mana;
        /**
         * bg is kept as text like pic_url; the class neither loads nor checks it.
         */
        private String bg;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getPic_url() { return pic_url; }
        public void setPic_url(String pic_url) { this.pic_url = pic_url; }
        public String getUndead() { return undead; }
        public void setUndead(String undead) { this.undead = undead; }
        public String getDamage() { return damage; }
        public void setDamage(String damage) { this.damage = damage; }
        public String getAssistance() { return assistance; }
        public void setAssistance(String assistance) { this.assistance = assistance; }
        public String getDifficulty() { return difficulty; }
        public void setDifficulty(String difficulty) { this.difficulty = difficulty; }
        public String getMoving_speed() { return moving_speed; }
        public void setMoving_speed(String moving_speed) { this.moving_speed = moving_speed; }
        public String getRange() { return range; }
        public void setRange(String range) { this.range = range; }
        public String getAttack() { return attack; }
        public void setAttack(String attack) { this.attack = attack; }
        public String getStrength() { return strength; }
        public void setStrength(String strength) { this.strength = strength; }
        public String getAgility() { return agility; }
        public void setAgility(String agility) { this.agility = agility; }
        public String getIntelligence() { return intelligence; }
        public void setIntelligence(String intelligence) { this.intelligence = intelligence; }
        public String getArmor() { return armor; }
        public void setArmor(String armor) { this.armor = armor; }
        public String getBlood() { return blood; }
        public void setBlood(String blood) { this.blood = blood; }
        public String getMana() { return mana; }
        public void setMana(String mana) { this.mana = mana; }
        public String getBg() { return bg; }
        public void setBg(String bg) { this.bg = bg; }
    }
}
