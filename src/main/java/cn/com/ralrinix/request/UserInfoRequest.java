package cn.com.ralrinix.request;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.com.obrafen.RequestParam;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;

public class UserInfoRequest extends BaseRequest {

    private ArrayList<RequestParam> params = new ArrayList<RequestParam>();
    private String uid;
    private String token;
    private ErrorInfo result;

    public UserInfoRequest(String uid, String token) {
        this.uid = uid;
        this.token = token;
        result = new ErrorInfo();
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            result.setNo(jsonObject.optInt("code", 0));
            result.setDesc(jsonObject.optString("msg", ""));
        }
    }

    public ErrorInfo getResult() {
        return result;
    }

    @Override
    protected void handleData(String result) {
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getUserInfoUrl();
    }

    protected void setParams(ArrayList<RequestParam> params) {
        this.params = params;
    }

    @Override
    protected String getHeaders() {
        return null;
    }

    @Override
    protected String buildBody() {
        JSONObject json = new JSONObject();
        try {
            putJsonParam(json, "uid", uid);
            putJsonParam(json, "token", token);
            putJsonParam(json, "type", "android");
            putJsonParam(json, "app_version", "6.3.2");
            putJsonParam(json, "appid", AppConfig.getAppId() + "");
        } catch (Exception e) {
        }
        return json.toString();
    }
}
