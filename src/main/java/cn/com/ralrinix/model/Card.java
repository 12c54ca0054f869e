/*
 * Holds one timeline page, loaded from the server or the cache. It has the CardItem rows, a map
 * from each writer's uid to their profile for drawing a card's author, and the reply's error info.
 * The collections start empty and callers fill them through their getters. setUserInfoMap swaps a
 * null map for an empty one, so getUserInfoMap never returns null.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of cards of a timeline: the card items, the users who wrote them (by uid) and the reply's
 * error block. uid is the account the page was loaded for.
 */
public class Card extends Entry {
    private static final long serialVersionUID = 1L;
    private String uid = "";
    /**
     * There is no setter, so callers add items to the list this getter returns.
     */
    private List<CardItem> cardItemList = new ArrayList<CardItem>();
    private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();
    /**
     * Starts as a new ErrorInfo, so a page built without a reply still has one; setError stores
     * whatever it is given.
     */
    private ErrorInfo error = new ErrorInfo();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<CardItem> getCardItemList() {
        return cardItemList;
    }

    public Map<String, UserInfo> getUserInfoMap() {
        return userInfoMap;
    }

    public void setUserInfoMap(Map<String, UserInfo> userInfoMap) {
        // A null map becomes empty, so a lookup for a writer with no profile returns null instead
        // of throwing.
        this.userInfoMap = userInfoMap == null ? new HashMap<String, UserInfo>() : userInfoMap;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    /** One card; the fields are the columns of the card caches. */
    public static class CardItem extends Entry {
        /**
         * Each CardItem has its own serialization version, apart from the page's.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Text fields start as empty strings and numbers at 0, so an item missing a field in the
         * reply still reads without null checks.
         */
        private String id = "";
        private String uid = "";
        private int appId;
        private int type;
        private String fuid = "";
        private String contents = "";
        private int commentNum;
        private int favNum;
        private String timeLineId = "";
        private int isDel;
        private int isFav;
        private String title = "";
        private String time = "";

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getFuid() {
            return fuid;
        }

        public void setFuid(String fuid) {
            this.fuid = fuid;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public int getFavNum() {
            return favNum;
        }

        public void setFavNum(int favNum) {
            this.favNum = favNum;
        }

        public String getTimeLineId() {
            return timeLineId;
        }

        public void setTimeLineId(String timeLineId) {
            this.timeLineId = timeLineId;
        }

        public int getIsDel() {
            return isDel;
        }

        public void setIsDel(int isDel) {
            this.isDel = isDel;
        }

        public int getIsFav() {
            return isFav;
        }

        public void setIsFav(int isFav) {
            this.isFav = isFav;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
