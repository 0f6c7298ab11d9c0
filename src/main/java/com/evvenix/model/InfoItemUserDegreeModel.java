/*
 * Answer for one item: data is a single InfoItemUserDegreeMasterModel. Its good and bad fields
 * hold the item's votes, and vote and fav hold the current user's state, all as text.
 */
package com.evvenix.model;

/**
 * An item's votes and what the user did with it (ItemsService/userDegree)
 */
public class InfoItemUserDegreeModel extends BaseModel {
    private InfoItemUserDegreeMasterModel data;

    public InfoItemUserDegreeMasterModel getData() { return data; }
    public void setData(InfoItemUserDegreeMasterModel data) { this.data = data; }

    public static class InfoItemUserDegreeMasterModel {
        private String id;
        /**
         * good and bad are text, so showing a total means parsing first: "3" and "1" give 4 only
         * after Integer.parseInt.
         */
        private String good;
        private String bad;
        private String vote;
        private String fav;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getGood() { return good; }
        public void setGood(String good) { this.good = good; }
        public String getBad() { return bad; }
        public void setBad(String bad) { this.bad = bad; }
        public String getVote() { return vote; }
        public void setVote(String vote) { this.vote = vote; }
        public String getFav() { return fav; }
        public void setFav(String fav) { this.fav = fav; }
    }
}
