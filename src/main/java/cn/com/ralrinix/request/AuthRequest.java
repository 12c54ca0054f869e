/*
 * Builds an authentication request that carries the uid, token and app id as one JSON string in a
 * single data form field, sent to the auth URL from ApiConfig. The reply's code and message are
 * stored in an ErrorInfo, which getResult returns.
 */
package cn.com.ralrinix.request;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;

/**
 * 用于认证的request
 * 
 * 
 */

public class AuthRequest extends BaseRequest {

	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private ErrorInfo result;

	public AuthRequest(String uid, String token) {
		result = new ErrorInfo();
		JSONObject json = new JSONObject();
		// If putParam throws, the keys added before it are kept and the rest are left out.
		try {
			putParam(json, "uid", uid);
			putParam(json, "token", token);
            putParam(json, "appid", String.valueOf(AppConfig.getAppId()));
		} catch (Exception ex) {
		}
		params.add(new BasicNameValuePair("data", json.toString()));
		this.setParams(params);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null) {
			// A missing code reads as 0 and a missing msg as empty; a null json leaves the new
			// ErrorInfo unchanged.
			result.setNo(json.optInt("code", 0));
			result.setDesc(json.optString("msg", ""));
		}
	}

	@Override
	protected String getRawBody() {
		return null;
	}

	public ErrorInfo getResult() {
		return result;
	}

	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getAuthUrl();
	}

	@Override
	protected void onResult(String data) {

	}

}
