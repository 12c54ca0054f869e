/*
 * Sends a JSON body that wraps app id, uid and token in a "PointApiRequest" object. Gson maps the
 * whole reply onto the inner data class, which is kept in a holder created in the constructor.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.ralrinix.model.UserPointOutEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 积分兑现
 */
public class PointOutRequest extends BaseRequest {
	private UserPointOutEntry pointOutEntry;
	private String requestBody;

	public PointOutRequest(String uid, String token, int appId) {
		pointOutEntry = new UserPointOutEntry();
		// uid is unquoted and must be numeric text, while token is quoted; e.g. uid "7", token
		// "t", appId 3 gives {"PointApiRequest":{"appid":3,"uid":7,"usertoken":"t"}}.
		requestBody = "{\"PointApiRequest\":{\"appid\":"
				+ appId + ",\"uid\":" + uid + ",\"usertoken\":\"" + token + "\"}}";
	}

	@Override
	protected void parseResponse(JSONObject jsonObject) {
		// The reply is turned back into text and parsed by Gson, whose field names on the inner
		// class must match the reply's keys.
		pointOutEntry.setData(new Gson().fromJson(jsonObject.toString(),
				UserPointOutEntry.UserPointOutEntry2.class));
	}

	protected UserPointOutEntry getPointOutEntry() {
		return pointOutEntry;
	}

	@Override
	protected String getRequestBody() {
		return requestBody;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getPointOutUrl();
	}

	@Override
	protected void onResult(String arg0) {
		// 不做处理
	}

	@Override
	protected String getRawBody() {
		return null;
	}
}
