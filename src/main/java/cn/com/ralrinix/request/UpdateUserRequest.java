/*
 * Builds an update of the user's account or profile. Each constructor collects its fields into one
 * JSON object, and send then adds the app id and passes the whole object, as text, as the single
 * form field "data" through setParams. Which constructor is used decides which field set goes out.
 * Both post to the same update URL.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Changes the user's account fields {uid, token, username, nickname, avatar, password, desc,
 * pushemail} or profile fields {uid, token, realname, sex, birth, province, city, industry,
 * position, income, phone} (form field data, with appid); the reply is the user.
 */
public class UpdateUserRequest extends BaseUserRequest {

    /**
     * Account set: pushEmail is sent as the string "1" or "0", so true gives {"pushemail":"1"}.
     */
    protected UpdateUserRequest(String uid, String token, String userName, String nickName,
                                String avatar, String password, String desc, boolean pushEmail) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        putParam(data, "username", userName);
        putParam(data, "nickname", nickName);
        putParam(data, "avatar", avatar);
        putParam(data, "password", password);
        putParam(data, "desc", desc);
        putParam(data, "pushemail", pushEmail ? "1" : "0");
        send(data);
    }

    /**
     * Profile set: sex is sent as its decimal text, so 2 goes out as "2".
     */
    protected UpdateUserRequest(String uid, String token, String realName, int sex, String birthday,
                                String province, String city, String industry, String position,
                                String income, String telephone) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        putParam(data, "realname", realName);
        putParam(data, "sex", String.valueOf(sex));
        putParam(data, "birth", birthday);
        putParam(data, "province", province);
        putParam(data, "city", city);
        putParam(data, "industry", industry);
        putParam(data, "position", position);
        putParam(data, "income", income);
        putParam(data, "phone", telephone);
        send(data);
    }

    /**
     * Must be the last step of a constructor. appid is put into data before data is turned into
     * text, so a field added after this call would not be sent.
     */
    private void send(JSONObject data) {
        putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        setParams(params);
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getUpdateUserUrl();
    }
}
