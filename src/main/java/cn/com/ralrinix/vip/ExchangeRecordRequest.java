/*
 * Asks the server what an exchange code was redeemed for. The constructor packs the member's uid
 * and token, the app id and the code into one JSON string, sent as the single form field "data".
 * parseResponse then fills the one CheckExchangeCodeEntry that getResult returns.
 */
package cn.com.ralrinix.vip;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.model.CheckExchangeCodeEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What an exchange code sn was redeemed for: form field data = {uid, usertoken, appid, code};
 * reply {error_no, error_desc, data:{goodsname, endtime}}, as SubmitExchangeCodeRequest's.
 */
public class ExchangeRecordRequest extends BaseRequest {
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private final CheckExchangeCodeEntry result = new CheckExchangeCodeEntry();

	public ExchangeRecordRequest(String uid, String token, String sn) {
		JSONObject data = new JSONObject();
		putParam(data, "uid", uid);
		putParam(data, "usertoken", token);
		putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
		putParam(data, "code", sn);
		params.add(new BasicNameValuePair("data", data.toString()));
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// A reply without error_no gives -1, and one without error_desc gives an empty string.
		result.setError_no(json.optInt("error_no", -1));
		result.setError_desc(json.optString("error_desc", ""));
		// A DataBean is set on every parse, even when "data" is missing; it then carries no
		// goodsname or endtime, but getData is not null after a parse.
		CheckExchangeCodeEntry.DataBean dataBean = new CheckExchangeCodeEntry.DataBean();
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			dataBean.setGoodsname(data.optString("goodsname", ""));
			dataBean.setEndtime(data.optString("endtime", ""));
		}
		result.setData(dataBean);
	}

	public CheckExchangeCodeEntry getResult() {
		return result;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getExchangeRecordUrl();
	}
}
