/*
 * Turns the reply of the exchange-products endpoint into one reusable VipGoodList: parseResponse
 * refills it from the "products" array, and getResult hands out that same list.
 */
package cn.com.ralrinix.vip;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products that exchange codes are redeemed for. GET; reply
 * {"products":[{pid, name, title, desc}]}.
 */
public class ExchangeProductRequest extends BaseRequest {
	private final VipGoodList result = new VipGoodList();

	@Override
	protected void parseResponse(JSONObject json) {
		// Cleared first, so a repeated parse replaces the entries instead of appending to them; a
		// missing array or a non-object entry is skipped, and a missing field becomes an empty
		// string.
		result.getList().clear();
		JSONArray products = json.optJSONArray("products");
		for (int i = 0, n = products == null ? 0 : products.length(); i < n; i++) {
			JSONObject item = products.optJSONObject(i);
			if (item == null) {
				continue;
			}
			VipGoodList.VipGood good = new VipGoodList.VipGood();
			good.setGoodId(item.optString("pid", ""));
			good.setGoodName(item.optString("name", ""));
			good.setTitle(item.optString("title", ""));
			good.setDesc(item.optString("desc", ""));
			result.getList().add(good);
		}
	}

	/**
	 * Returns the live list that parseResponse rewrites, not a copy.
	 */
	public VipGoodList getResult() {
		return result;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getExchangeProductUrl();
	}
}
