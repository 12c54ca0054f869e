/*
 * Builds the JSON body once in the constructor and posts it to the membership address; the reply
 * fills a UserInfo seeded with the caller's uid and token. A nonzero error number is stored on the
 * entry before the exception is thrown, so callers can still read it from getEntry.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;

import org.json.JSONObject;

/**
 * A user's membership of one kind (vipId): posts {"uid","usertoken","appid","vipid"} and reads
 * {"error":{"no","desc"},"data":{"vip","starttime","endtime"}} (times in seconds).
 */
public class VipInfoRequest extends BaseRequest {
    private final UserInfo entry = new UserInfo();
    private final String body;

    public VipInfoRequest(String uid, String token, String vipId) {
        JSONObject json = new JSONObject();
        putParam(json, "uid", uid);
        putParam(json, "usertoken", token);
        // The app id is turned into text so the body carries it as a string.
        putParam(json, "appid", "" + AppConfig.getAppId());
        putParam(json, "vipid", vipId);
        body = json.toString();
        entry.setUid(uid);
        entry.setToken(token);
    }

    public UserInfo getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.vipInfoUrl();
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            ErrorInfo info = new ErrorInfo();
            info.setNo(error.optInt("no"));
            info.setDesc(error.optString("desc"));
            entry.setError(info);
            // An error object with number 0 is kept but counts as success, so the data block is
            // still read.
            if (info.getNo() != 0) {
                throw new IllegalStateException("vip info refused: " + info.getDesc());
            }
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // A missing vip key leaves an empty string, and missing times become 0.
            entry.setVip(data.optString("vip", ""));
            entry.setStartTime(data.optLong("starttime"));
            entry.setEndTime(data.optLong("endtime"));
        }
    }
}
