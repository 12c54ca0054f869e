/*
 * Sends the current uid and the followed users' uids as one "data" JSON parameter. When the reply
 * carries an error object with code 0, it reports the number of followed users through the static
 * callbacks in UserCallbacks. The constructor captures the count from the list size. The follow
 * callback fires whenever it is set, and the refresh callback fires only if the request was built
 * with refresh true.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.UserCallbacks;
import cn.com.ralrinix.model.UserCardInfoList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowStateRequest extends DataFetchMode {

    private ErrorInfo response;
    private ArrayList<NameValuePair> params;

    /**
     * Set from the constructor; it gates the second callback in parseResponse.
     */
    private boolean refreshList;
    /**
     * Stays 0 when the list is empty, so the callbacks then report zero.
     */
    private int followedCount;

    protected FollowStateRequest(String uid, List<UserCardInfoList.UserCardInfo> followedUsers, boolean refresh) {
        this.refreshList = refresh;
        response = new ErrorInfo();
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            JSONArray jsonArray = new JSONArray();
            // Each user becomes an object holding only its uid, so two users give an "auid" array
            // of two such objects. A null list throws NullPointerException here, which the
            // JSONException handler does not catch.
            for (UserCardInfoList.UserCardInfo user : followedUsers) {
                JSONObject jo = new JSONObject();
                jo.put("uid", user.getUid());
                jsonArray.put(jo);
            }
            json.put("auid", jsonArray);
            list.add(new BasicNameValuePair("data", json.toString()));
            setParams(list);
            // The count is set only after params, so a JSON failure earlier leaves params null and
            // the count at 0.
            if (ListUtils.isNotEmpty(followedUsers)) {
                followedCount = followedUsers.size();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResult(String jsonString) {
        // 不处理数据，仅传递获得的关注的用户个数
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // Callbacks fire only when an "error" object is present; a reply without one changes
        // nothing and notifies nobody.
        JSONObject error = jsonObject.optJSONObject("error");
        if (error != null) {
            response.setNo(error.optInt("code", 0));
            response.setDesc(error.optString("msg", ""));
            // Code 0 counts as success here, and a missing code also reads as 0, so it triggers
            // the callbacks too.
            if (UserCallbacks.followCallback != null && response.getNo() == 0) {
                UserCallbacks.followCallback.onCountChanged(followedCount);
            }
            if (refreshList && UserCallbacks.refreshCallback != null && response.getNo() == 0) {
                UserCallbacks.refreshCallback.onCountChanged(followedCount);
            }
        }
    }

    public ErrorInfo getResponse() {
        return response;
    }

    protected void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected String getRawBody() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getFollowStateUrl();
    }

}
