package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.database.UserCardDatabase;
import cn.com.ralrinix.model.UserCardInfoList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of a user list (pageType 0 recommended users, 1 the users uid follows, 2 uid's fans),
 * after the paging cursor offsetId ("0": the first page). GET; reply
 * {"offset_id":"..", "list":[{uid, nickname, avatar, cardnum, follownum, fansnum, isfollowed}]}.
 * Each page is kept in UserCardDatabase (the first page replaces the cached list).
 */
public class TimelineListRequest extends DataFetchMode {
    private final UserCardInfoList result = new UserCardInfoList();
    private final String uid;
    private final int pageType;
    private final String offsetId;

    /** lastDbId is the cache row the page continues (the caller's cursor); the server pages by offsetId. */
    public TimelineListRequest(String uid, int pageType, String offsetId, int lastDbId, Context context) {
        this.uid = uid;
        this.pageType = pageType;
        this.offsetId = offsetId;
        this.context = context;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        result.setOffsetId(json.optString("offset_id", offsetId));
        JSONArray list = json.optJSONArray("list");
        for (int i = 0, n = list == null ? 0 : list.length(); i < n; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                UserCardInfoList.UserCardInfo info = new UserCardInfoList.UserCardInfo();
                readUserCardInfo(item, info);
                result.getList().add(info);
            }
        }
        if (getContext() != null) {
            UserCardDatabase cache = UserCardDatabase.getInstance(getContext());
            if ("0".equals(offsetId)) {
                cache.clearCardList(String.valueOf(pageType), uid);
            }
            cache.saveCardList(String.valueOf(pageType), uid, result.getList());
        }
    }

    /** Reads one user's card profile (the fields of a "list" item). */
    static void readUserCardInfo(JSONObject json, UserCardInfoList.UserCardInfo info) {
        info.setUid(json.optString("uid", ""));
        info.setNickName(json.optString("nickname", ""));
        info.setAvatar(json.optString("avatar", ""));
        info.setCardNum(json.optInt("cardnum", 0));
        info.setFollowNum(json.optInt("follownum", 0));
        info.setFansNum(json.optInt("fansnum", 0));
        info.setIsFollowed(json.optInt("isfollowed", 0));
    }

    public UserCardInfoList getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getUserCardListUrl() + "/uid/" + uid + "/type/" + pageType + "/offset_id/" + offsetId;
    }
}
