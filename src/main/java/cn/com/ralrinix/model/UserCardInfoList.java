package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users with their card counts (recommended users, follows or fans); offsetId is the
 * paging cursor for the next page.
 */
public class UserCardInfoList extends Entry {
    private static final long serialVersionUID = 1L;
    private List<UserCardInfo> list = new ArrayList<UserCardInfo>();
    private String offsetId = "0";

    public List<UserCardInfo> getList() {
        return list;
    }

    public String getOffsetId() {
        return offsetId;
    }

    public void setOffsetId(String offsetId) {
        this.offsetId = offsetId;
    }

    /** One user's card profile: counts and whether the viewer follows the user (1 = yes). */
    public static class UserCardInfo extends Entry {
        private static final long serialVersionUID = 1L;
        /** Row id of the user in the local cache; -1 when the user did not come from it. */
        private int db_id = -1;
        private String uid = "";
        private String nickName = "";
        private String avatar = "";
        private int cardNum;
        private int followNum;
        private int fansNum;
        private int isFollowed;

        public int getDb_id() {
            return db_id;
        }

        public void setDb_id(int db_id) {
            this.db_id = db_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getCardNum() {
            return cardNum;
        }

        public void setCardNum(int cardNum) {
            this.cardNum = cardNum;
        }

        public int getFollowNum() {
            return followNum;
        }

        public void setFollowNum(int followNum) {
            this.followNum = followNum;
        }

        public int getFansNum() {
            return fansNum;
        }

        public void setFansNum(int fansNum) {
            this.fansNum = fansNum;
        }

        public int getIsFollowed() {
            return isFollowed;
        }

        public void setIsFollowed(int isFollowed) {
            this.isFollowed = isFollowed;
        }
    }
}
