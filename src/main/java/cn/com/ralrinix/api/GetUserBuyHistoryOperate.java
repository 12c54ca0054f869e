/*
 * Posts a flat JSON body with appid, uid and token to the buy-history URL and, for a non-null
 * response, stores the Gson-mapped UserBuyHistoryEntryReal in the entry returned by getEntry.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.model.UserBuyHistoryEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetUserBuyHistoryOperate extends BaseOperate {

	private String paramJson;

	public GetUserBuyHistoryOperate(String uid, String token, int appId) {
		// There is no PointApiRequest wrapper here: appId 3, uid 42 and token ab give
		// {"appid":3,"uid":42,"usertoken":"ab"}.
		paramJson = "{\"appid\":" + appId + ",\"uid\":" + uid + ",\"usertoken\":\"" + token + "\"}";
	}

	@Override
	protected String getUrl() {
		return cn.com.obrafen.request.UrlBuilder.getBuyHistoryUrl();
	}

	private UserBuyHistoryEntry entry = new UserBuyHistoryEntry();

	@Override
	protected void handler(JSONObject json) {
		if (json != null) {
			entry.setData(new Gson().fromJson(json.toString(), UserBuyHistoryEntry.UserBuyHistoryEntryReal.class));
		}
	}

	@Override
	protected String getParmJson() {
		return paramJson;
	}

	public UserBuyHistoryEntry getEntry() {
		return entry;
	}

	@Override
	protected String getDefaultFileName() {
		return null;
	}

	@Override
	protected void saveData(String data) {

	}
}
