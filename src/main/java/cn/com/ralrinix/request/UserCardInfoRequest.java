package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.UserCardInfoList;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The card profile of the user uid (counts; isfollowed: whether visitorUid follows uid, when
 * given). GET; reply {uid, nickname, avatar, cardnum, follownum, fansnum, isfollowed}.
 */
public class UserCardInfoRequest extends DataFetchMode {
    private final UserCardInfoList.UserCardInfo result = new UserCardInfoList.UserCardInfo();
    private final String uid;
    private final String visitorUid;

    public UserCardInfoRequest(String uid, String visitorUid) {
        this.uid = uid;
        this.visitorUid = visitorUid;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        TimelineListRequest.readUserCardInfo(json, result);
    }

    public UserCardInfoList.UserCardInfo getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        String url = ApiConfig.getUserCardInfoUrl() + "/uid/" + uid;
        if (!TextUtils.isEmpty(visitorUid)) {
            url += "/customer_uid/" + visitorUid;
        }
        return url;
    }
}
