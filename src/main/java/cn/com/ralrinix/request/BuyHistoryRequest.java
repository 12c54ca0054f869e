/*
 * Fetches one user's purchase history. The constructor builds a fixed JSON body from the app id,
 * uid and token, and getRequestBody returns it. parseResponse maps the returned data object with
 * Gson into the entry that getBuyHistory hands out.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.UserBuyHistoryEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BuyHistoryRequest extends BaseRequest {
	
	private String requestJson;
	/**
	 * Created up front so a caller can hold this object before the reply arrives. parseResponse
	 * fills it in place, and it stays without data if the data object is null.
	 */
	private UserBuyHistoryEntry buyHistory=new UserBuyHistoryEntry();

	public BuyHistoryRequest(String uid, String usertoken,int appId) {
		// uid and appId go in unquoted, so uid must be numeric text for valid JSON; e.g. uid "42",
		// appId 3 gives {"appid":3,"uid":42,"usertoken":"..."}.
		requestJson = "{\"appid\":"+appId+",\"uid\":"+uid+",\"usertoken\":\""+usertoken+"\"}";
	}
	
	@Override
	protected void parseResponse(JSONObject dataObj) {
		if (dataObj != null) {
			Gson gson=new Gson();
			UserBuyHistoryEntry.UserBuyHistoryEntryReal userbuyhistoryreal=gson.fromJson(dataObj.toString(), UserBuyHistoryEntry.UserBuyHistoryEntryReal.class);
			buyHistory.setData(userbuyhistoryreal);
		}
	}
	
	public UserBuyHistoryEntry getBuyHistory() {
		return this.buyHistory;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getBuyHistoryUrl();
	}

	@Override
	protected String getRawBody() {
		return null;
	}

	@Override
	protected String getRequestBody() {
		return requestJson;
	}

	@Override
	protected void onResult(String data) {

	}

}
