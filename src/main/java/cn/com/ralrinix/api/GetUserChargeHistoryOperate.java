/*
 * Sends a flat appid, uid and token body to the charge-history URL. A non-null response is mapped
 * by Gson onto UserChargeHistoryEntryReal and placed in the entry that getEntry returns, which is
 * the same object after each call.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.model.UserChargeHistoryEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetUserChargeHistoryOperate extends BaseOperate {

	private String paramJson;

	public GetUserChargeHistoryOperate(String uid, String token, int appId) {
		// appid and uid go in unquoted and only the token is quoted, for example
		// {"appid":3,"uid":42,"usertoken":"ab"}.
		paramJson = "{\"appid\":" + appId + ",\"uid\":" + uid + ",\"usertoken\":\"" + token + "\"" + "}";
	}

	@Override
	protected String getUrl() {
		// Fully qualified so that it uses cn.com.obrafen.api.UrlMaker rather than this
		// package's UrlMaker.
		return cn.com.obrafen.request.UrlBuilder.getChargeHistoryUrl();
	}

	private UserChargeHistoryEntry entry = new UserChargeHistoryEntry();

	@Override
	protected void handler(JSONObject json) {
		if (json != null) {
			// A null json leaves the entry's previous data in place.
			entry.setData(new Gson().fromJson(json.toString(), UserChargeHistoryEntry.UserChargeHistoryEntryReal.class));
		}
	}

	@Override
	protected String getParmJson() {
		return paramJson;
	}

	public UserChargeHistoryEntry getEntry() {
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
