/*
 * Builds the login request for two flows and, after the response is parsed, copies the returned
 * open id into the matching provider id. The first constructor covers third-party, phone-code and
 * auth-code login, DES-encrypting a JSON payload shaped by the login type. The second covers
 * username and password login with a separate key and sets the encrypted flag. In both, the
 * ciphertext is the single form parameter "data".
 */
package cn.com.ralrinix.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DesCipher;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户登录接口
 * 
 */
public class LoginRequest extends BaseUserRequest {
    private Context context;
    /**
     * Only the first constructor sets this, so for password logins it stays 0 and parseResponse
     * copies no id.
     */
    private int loginType = 0;

    /**
     * Builds the DES-encrypted login data for the given login type
     * (third-party account, phone with code, or auth code).
     */
    protected LoginRequest(Context context, String zone, UserInfo user,
                        String avatarImage, String code, int loginType) {
        super();
        this.context = context;
        setNeedLogin(true);
        this.loginType = loginType;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            putParam(json, "nickname", user.getNickName());
            putParam(json, "avatar", avatarImage);

            // Types 1, 2 and 3 send the Sina, QQ or Weixin id as both username and openid along
            // with the open-login JSON, and type 3 adds the union id. Type 5 sends the phone as
            // openid with the code and zone, type 9 sends only the code as authCode, and any other
            // type adds none of these.
            if (loginType == 1) {
                putParam(json, "username", user.getSinaId());
                json.put("openid",user.getSinaId());
                json.put("param",user.getOpenLoginJson());
            } else if (loginType == 2) {
                putParam(json, "username", user.getQqId());
                json.put("openid",user.getQqId());
                json.put("param",user.getOpenLoginJson());
            } else if (loginType == 3) {
                putParam(json, "username", user.getWeixinId());
                json.put("openid",user.getWeixinId());
                json.put("unionid", user.getUnionId());
                json.put("param",user.getOpenLoginJson());
            } else if (loginType == 5){
                json.put("openid",user.getPhone());
                json.put("code",code);
                json.put("phonezone",zone);
            } else if (loginType == 9) {
                json.put("authCode", code);
            }
            // logintype and appid go out as strings, and deviceid is always empty.
            json.put("logintype", loginType + "");
            json.put("deviceid", "");
            json.put("appid", AppConfig.getAppId() + "");
            String des = DesCipher.encrypt("YOUR_LOGIN_DES_KEY", json.toString());
            params.add(new BasicNameValuePair("data", des));
            setParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Password login: username, password, phone zone and app id are encrypted with a key separate
	 * from the first constructor's, and loginType keeps its default of 0.
	 */
	protected LoginRequest(Context con, String phonezone, String username, String pwd) {
		context = con;
		setEncrypted(true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", pwd);
			json.put("phonezone", phonezone);
			json.put("appid", AppConfig.getAppId() + "");
			String pwdEncrypt = DesCipher.encrypt("YOUR_KEY", json.toString());
			params.add(new BasicNameValuePair("data", pwdEncrypt));
			setParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理返回
	 * 
	 * @param json
	 */
    @Override
    protected void parseResponse(JSONObject json) {
        super.parseResponse(json);
        // Each branch needs a non-empty open id; type 2 fills the QQ id, 3 the Weixin id and 1 the
        // Sina id, mirroring the ids the first constructor sends.
        if (!TextUtils.isEmpty(user.getOpenId()) && loginType == 2) {
            user.setQqId(user.getOpenId());
        } else if (!TextUtils.isEmpty(user.getOpenId())
                && loginType == 3) {
            user.setWeixinId(user.getOpenId());
        } else if (!TextUtils.isEmpty(user.getOpenId())
                && loginType == 1) {
            user.setSinaId(user.getOpenId());
        }
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getLoginUrl();
    }
}
