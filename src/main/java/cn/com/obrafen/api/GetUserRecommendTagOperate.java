/*
 * Fetches the current user's recommended tags and stores them in a UserRecommendEntry. The request
 * body is built once in the constructor from the stored uid, user token and app id, and getUrl
 * builds the URL from the context. handler copies the reading_history_tags and following_tags
 * arrays into the entry's two lists. Each list is replaced only when the reply carries a non-empty
 * array for it.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.util.Log;

import cn.com.obrafen.model.UserRecommendEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.util.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个用户的推荐标签列表
 * 
 */
public class GetUserRecommendTagOperate extends BaseOperate {

    /**
     * This is the field getUrl reads, and it hides the inherited mContext field.
     */
    private Context mContext;
    private String paramJson;
    private UserRecommendEntry userRecommendEntry;

    protected GetUserRecommendTagOperate(Context mContext) {
        this.mContext = mContext;
        userRecommendEntry = new UserRecommendEntry();
        // uid and token are read at construction, so a later login change is not seen by this
        // instance; they are concatenated without escaping.
        paramJson =
                "{\"uid\":\"" + UserUtils.getUid(mContext) + "\",\"usertoken\":\""
                        + UserUtils.getUserToken(mContext) + "\",\"appid\":\"" + AppConfig.getAppId() + "\"}";
    }

    protected UserRecommendEntry getUserRecommendEntry() {
        return userRecommendEntry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.userRecommendTagUrl(mContext);
    }

    /*********
     * { "data": { "reading_history_tags": [ "中金公司","化工服务","云南省" ], "following_tags": [ "电子商务","云南白药","联想控股" ] }, "errcode": 0, "error_code": "0" }
     *********/
    @Override
    protected void handler(JSONObject json_result) throws JSONException {
        if (json_result == null) {
            return;
        }
        Log.e("GetRecommendTagOperate", json_result.toString());
        JSONObject jsonObject = json_result.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray reading_history_tags = jsonObject.optJSONArray("reading_history_tags");
            if (reading_history_tags != null && reading_history_tags.length() > 0) {
                // Cleared only when the reply has tags. getString can raise JSONException, which
                // handler passes on, and the list then holds only the tags copied so far.
                userRecommendEntry.reading_history_tags.clear();
                int size = reading_history_tags.length();
                for (int i = 0; i < size; i++) {
                    String s = reading_history_tags.getString(i);
                    userRecommendEntry.reading_history_tags.add(s);
                }
            }
            JSONArray following_tags = jsonObject.optJSONArray("following_tags");
            if (following_tags != null && following_tags.length() > 0) {
                userRecommendEntry.following_tags.clear();
                int size = following_tags.length();
                for (int i = 0; i < size; i++) {
                    String s = following_tags.getString(i);
                    userRecommendEntry.following_tags.add(s);
                }
            }
        }
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getDefaultFileName() {
        return "";
    }

}
