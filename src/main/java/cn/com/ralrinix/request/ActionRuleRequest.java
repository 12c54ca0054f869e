package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.RequestParam;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.request.BaseSlateRequest;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActionRuleRequest extends BaseSlateRequest {

    private ErrorInfo response;
    private ArrayList<RequestParam> params;

    protected ActionRuleRequest(String uid, String token, String actionRuleIds) {
        response = new ErrorInfo();
        ArrayList<RequestParam> list = new ArrayList<RequestParam>();
        list.add(new NameValuePair("appid", AppConfig.getAppId() + ""));
        list.add(new NameValuePair("uid", uid));
        list.add(new NameValuePair("token", token));
        list.add(new NameValuePair("actionruleids", actionRuleIds));
        setParams(list);
    }

    @Override
    protected void handleData(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        response.setNo(jsonObject.optInt("status", 0));
        response.setDesc(jsonObject.optString("msg", ""));
    }

    protected ErrorInfo getResponse() {
        return response;
    }

    protected void setParams(ArrayList<RequestParam> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<RequestParam> getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getActionRuleUrl();
    }

    @Override
    protected String getRawBody() {
        return null;
    }

}
