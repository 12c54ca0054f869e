/*
 * Groups comments by card and pairs them with their authors. commentList has one Comment per card,
 * and each Comment owns its list of CommentItem entries. userInfoMap maps an author's uid to a
 * UserInfo, so a caller shows a comment by looking up CommentItem.getUid() in getUserInfoMap().
 * Both collections start empty and have no setters, so they are filled in place through their
 * getters.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of several cards: one Comment (list of comment items) per card, and the users who
 * wrote them, by uid.
 */
public class MultiComment extends Entry {
    private static final long serialVersionUID = 1L;
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * Keyed by uid, so each author has one entry however many comments they wrote; get returns
     * null for a uid that was never added.
     */
    private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    public List<Comment> getCommentList() {
        return commentList;
    }

    public Map<String, UserInfo> getUserInfoMap() {
        return userInfoMap;
    }

    /** The comments of one card. */
    public static class Comment extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * Card id of the whole group. Each CommentItem also carries its own cardId, and nothing
         * here checks that the two match.
         */
        private int cardId;
        private List<CommentItem> commentItemList = new ArrayList<CommentItem>();

        public int getCardId() {
            return cardId;
        }

        public void setCardId(int cardId) {
            this.cardId = cardId;
        }

        public List<CommentItem> getCommentItemList() {
            return commentItemList;
        }
    }

    /** One comment on a card. */
    public static class CommentItem extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * Comment id, 0 until set.
         */
        private int id;
        private int cardId;
        /**
         * Starts empty and is the key to look up in userInfoMap.
         */
        private String uid = "";
        private String time = "";
        private String content = "";
        /**
         * Kept as the int it is given; this class gives no meaning to its values.
         */
        private int isdel;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCardId() {
            return cardId;
        }

        public void setCardId(int cardId) {
            this.cardId = cardId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getIsdel() {
            return isdel;
        }

        public void setIsdel(int isdel) {
            this.isdel = isdel;
        }
    }
}
