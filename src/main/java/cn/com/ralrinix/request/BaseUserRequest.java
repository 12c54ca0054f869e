package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An account request (login, registration, password, profile): it posts its fields as a multipart
 * form (usually one field "data" holding JSON) and reads the account from the reply:
 * error{no, desc} and the user's fields (uid, token, username, nickname, avatar, ...).
 */
public abstract class BaseUserRequest extends DataFetchMode {
    protected UserInfo user = new UserInfo();
    private ArrayList<NameValuePair> params;
    /** A request that signs the user in: a successful reply marks the user as logged in. */
    private boolean needLogin;
    /** The "data" field is DES-encrypted (DesCipher) by the subclass. */
    private boolean encrypted;

    protected void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    protected void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    protected void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /** The account of the reply; error.no 0 means the request succeeded. */
    public UserInfo getResult() {
        return user;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        ErrorInfo error = new ErrorInfo();
        JSONObject errorJson = json.optJSONObject("error");
        if (errorJson != null) {
            error.setNo(errorJson.optInt("no", -1));
            error.setDesc(errorJson.optString("desc", ""));
        }
        user.setError(error);
        user.setUid(json.optString("uid", user.getUid()));
        user.setToken(json.optString("token", user.getToken()));
        user.setUserName(json.optString("username", user.getUserName()));
        user.setNickName(json.optString("nickname", user.getNickName()));
        user.setAvatar(json.optString("avatar", user.getAvatar()));
        user.setEmail(json.optString("email", user.getEmail()));
        user.setPhone(json.optString("phone", user.getPhone()));
        user.setDesc(json.optString("desc", user.getDesc()));
        user.setOpenId(json.optString("openid", user.getOpenId()));
        user.setAlert(json.optString("alert", user.getAlert()));
        user.setSex(json.optInt("sex", user.getSex()));
        user.setVip(json.optString("vip", user.getVip()));
        user.setLevel(json.optInt("level", user.getLevel()));
        user.setUserStatus(json.optInt("userstatus", user.getUserStatus()));
        user.setCompleteVip(json.optInt("completevip", user.getCompleteVip()));
        user.setStartTime(json.optLong("starttime", user.getStartTime()));
        user.setEndTime(json.optLong("endtime", user.getEndTime()));
        user.setRealname(json.optString("realname", user.getRealname()));
        user.setBirth(json.optString("birth", user.getBirth()));
        user.setIndustry(json.optString("industry", user.getIndustry()));
        user.setPosition(json.optString("position", user.getPosition()));
        user.setIncome(json.optString("income", user.getIncome()));
        user.setProvince(json.optString("province", user.getProvince()));
        user.setCity(json.optString("city", user.getCity()));
        user.setAddress(json.optString("address", user.getAddress()));
        if (needLogin && error.getNo() == 0 && user.getUid().length() > 0) {
            user.setLogined(true);
        }
    }
}
