/*
 * Packs uid, token, account name, old password and new password into one JSON object and sends it
 * as the single form parameter "data" to the change-password URL.
 */
package cn.com.ralrinix.request;

import android.text.TextUtils;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseUserRequest {

	protected ChangePasswordRequest(String uid, String token, String accountName,
			String oldPassword,String newPassword) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			json.put("username", accountName);
			// An empty or null old password is sent as an empty string, so the key is present,
			// where a null value would make JSONObject.put drop it.
			json.put("password", TextUtils.isEmpty(oldPassword)?"":oldPassword);
			json.put("newpassword", newPassword);
			params.add(new BasicNameValuePair("data",json.toString()));
			setParams(params);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getChangePasswordUrl();
	}

}
