package cn.com.ralrinix.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.RequestParam;
import cn.com.drararel.util.DesCipher;
import cn.com.ralrinix.util.AppConfig;

/**
 * 用户登录接口
 * 
 */
public class LoginRequest extends BaseUserRequest {
	private Context context;

	protected LoginRequest(Context con, String phonezone, String username, String pwd) {
		context = con;
		setEncrypt(true);
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", pwd);
			json.put("phonezone", phonezone);
			json.put("appid", AppConfig.getAppId() + "");
			String pwdEncrypt = DesCipher.encrypt("YOUR_KEY", json.toString());
			params.add(new NameValuePair("data", pwdEncrypt));
			setPostParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理返回
	 * 
	 * @param jsonObject
	 */
	@Override
	protected void handleResponse(JSONObject jsonObject) {
		super.handleResponse(jsonObject);
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getLoginUrl();
	}
}
