/*
 * Comment list answer, shared by an item's comments and the user's own comments: data holds one
 * CommentMasterModel per comment.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 评论 (ItemsService/comments, UsersService/myComment)
 */
public class CommentModel extends BaseModel {
    private ArrayList<CommentMasterModel> data;

    public ArrayList<CommentMasterModel> getData() { return data; }
    public void setData(ArrayList<CommentMasterModel> data) { this.data = data; }

    public static class CommentMasterModel {
        private String id;
        /**
         * itemid ties the comment to an item, and userid with nickname ties it to its writer, so
         * one model serves both the per-item and the per-user lists.
         */
        private String itemid;
        private String userid;
        private String nickname;
        private String content;
        /**
         * published is kept as the server's text, and nothing here parses it, so any date
         * formatting is left to the caller.
         */
        private String published;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getItemid() { return itemid; }
        public void setItemid(String itemid) { this.itemid = itemid; }
        public String getUserid() { return userid; }
        public void setUserid(String userid) { this.userid = userid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getPublished() { return published; }
        public void setPublished(String published) { this.published = published; }
    }
}
