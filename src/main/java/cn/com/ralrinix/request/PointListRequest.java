/*
 * Sends a point-list query whose JSON body is fixed in the constructor; parseResponse runs the
 * whole reply through Gson into the inner entry type and stores it in the holder that getPointList
 * returns.
 */
package cn.com.ralrinix.request;

import cn.com.ralrinix.model.PointListOutEntry;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

import cn.com.obrafen.request.BaseRequest;

public class PointListRequest extends BaseRequest {

	private PointListOutEntry pointList = new PointListOutEntry();
	private String requestBody;

	public PointListRequest(String uid, String userToken, int appid) {
		// uid goes in without quotes, so the body is valid JSON only when uid is numeric text,
		// e.g. {"PointApiRequest":{"appid":3,"uid":42,"usertoken":"t"}}.
		requestBody = "{\"PointApiRequest\":{\"appid\":" + appid + ",\"uid\":" + uid + ",\"usertoken\":\"" + userToken
				+ "\"}}";
	}

	@Override
	protected void onResult(String result) {

	}

	@Override
	protected void parseResponse(JSONObject jsonObject) {
		pointList.setData(new Gson().fromJson(jsonObject.toString(),
				PointListOutEntry.PointListOutEntry2.class));

	}

	public PointListOutEntry getPointList() {
		return pointList;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected String getRequestBody() {
		return requestBody;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getPointListUrl();
	}
}
