package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds an account of a type to the user (the login types: 1 Weibo, 2 QQ, 3 WeChat, 4 e-mail,
 * 5 phone), checked by the code sent to it: form field data = {uid, token, type, username, code,
 * phonezone, appid}; the reply is the user.
 */
public class AccountType extends BaseUserRequest {
    public static final int EMAIL = 4;

    protected AccountType(String zone, String uid, int bindType, String token, String userName, String code) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        putParam(data, "type", String.valueOf(bindType));
        putParam(data, "username", userName);
        putParam(data, "code", code);
        putParam(data, "phonezone", zone);
        putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        setParams(params);
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getBindAccountUrl();
    }
}
