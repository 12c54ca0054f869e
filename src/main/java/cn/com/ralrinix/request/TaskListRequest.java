package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.PointListOutEntry;
import cn.com.ralrinix.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The app's coin tasks (the coin rules, with no user state): GET, reply as PointListRequest's
 * {"err":{"no"}, "rules":[...]}. The reply is cached.
 */
public class TaskListRequest extends DataFetchMode {
    private PointListOutEntry result = new PointListOutEntry();

    @Override
    protected void parseResponse(JSONObject json) {
        result.setData(new Gson().fromJson(json.toString(), PointListOutEntry.PointListOutEntry2.class));
    }

    public PointListOutEntry getResult() {
        return result;
    }

    @Override
    protected String getCacheKey() {
        return "coin_tasks_" + AppConfig.getAppId();
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTaskListUrl();
    }
}
