/*
 * Fetches the signed-in user's own card profile, with counts of cards, follows and fans. The
 * constructor sends uid and token in one "data" field. Parsing goes through the shared reader in
 * TimelineListRequest.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.UserCardInfoList;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The signed-in user's own card profile: form field data = {uid, token}; reply
 * {uid, nickname, avatar, cardnum, follownum, fansnum, isfollowed}.
 */
public class CardUserRequest extends DataFetchMode {
    private final UserCardInfoList.UserCardInfo result = new UserCardInfoList.UserCardInfo();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public CardUserRequest(String uid, String token) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Uses the same static reader as the timeline lists, so this profile and the profiles in
        // those lists fill their fields the same way.
        TimelineListRequest.readUserCardInfo(json, result);
    }

    public UserCardInfoList.UserCardInfo getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getCardUserUrl();
    }
}
