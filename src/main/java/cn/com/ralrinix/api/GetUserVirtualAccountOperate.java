/*
 * Package-private operation that asks the virtual-account URL for one user's account and stores
 * the Gson-mapped VirtualAccountEntryReal in the entry returned by getEntry; a null response
 * leaves the entry unchanged.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.model.VirtualAccountEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

class GetUserVirtualAccountOperate extends BaseOperate {

	private String paramJson;

	public GetUserVirtualAccountOperate(String uid, String token, int appId) {
		// Every value here is quoted, including appid and uid: appId 3, uid 42 and token ab give
		// {"PointApiRequest":{"appid":"3","uid":"42","usertoken":"ab"}}.
		paramJson = "{\"PointApiRequest\":{\"appid\":\"" + appId + "\",\"uid\":\"" + uid + "\",\"usertoken\":\"" + token
				+ "\"}}";
	}

	@Override
	protected String getUrl() {
		// Fully qualified so that it uses cn.com.obrafen.api.UrlMaker instead of this
		// package's UrlMaker.
		return cn.com.obrafen.request.UrlBuilder.getVirtualAccountUrl();
	}

	private VirtualAccountEntry entry = new VirtualAccountEntry();
	@Override
	protected void handler(JSONObject json) {
		if (json != null) {
			entry.setData(new Gson().fromJson(json.toString(), VirtualAccountEntry.VirtualAccountEntryReal.class));
		}
	}

	@Override
	protected String getParmJson() {
		return paramJson;
	}

	public VirtualAccountEntry getEntry() {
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
