/*
 * Requests the user's coin balance and action rules, and fills one ActionRuleList from the reply.
 * The constructor builds the form fields once. getUrl and getParams supply the address and those
 * fields, parseResponse turns the JSON into the result, and getResult hands it back.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.ActionRuleList;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's coin balance and the action rules that earn coins: fields appid, uid, token; reply
 * {"cent":N, "rules":[{title, cent, rulestatus, rulestatusmessage}]}.
 */
public class ActionRuleListRequest extends DataFetchMode {
    /**
     * parseResponse appends to this object's list and never clears it, so each request object
     * should be parsed once.
     */
    private final ActionRuleList result = new ActionRuleList();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public ActionRuleListRequest(String uid, String token) {
        params.add(new BasicNameValuePair("appid", AppConfig.getAppId() + ""));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("token", token));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        result.setCent(json.optInt("cent", 0));
        JSONArray rules = json.optJSONArray("rules");
        // A missing or non-array "rules" yields null, so n is 0 and the loop is skipped while cent
        // is still set. For example, {"cent":5} gives cent 5 and an empty list.
        for (int i = 0, n = rules == null ? 0 : rules.length(); i < n; i++) {
            JSONObject item = rules.optJSONObject(i);
            // Array elements that are not objects are skipped instead of becoming empty rules.
            if (item == null) {
                continue;
            }
            ActionRuleList.ActionRuleItem rule = new ActionRuleList.ActionRuleItem();
            rule.setTitle(item.optString("title", ""));
            rule.setCent(item.optInt("cent", 0));
            rule.setRulestatus(item.optInt("rulestatus", 0));
            rule.setRulestatusmessage(item.optString("rulestatusmessage", ""));
            result.getList().add(rule);
        }
    }

    public ActionRuleList getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getActionRuleListUrl();
    }
}
