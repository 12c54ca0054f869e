/*
 * Sends a check of a redemption code to the server and parses the reply. The constructor packs the
 * user id, token, app id and code into one JSON object, which goes out as a string under the
 * single form field "data". The overridden hooks supply that parameter list and the URL.
 * parseResponse copies the reply's error number, description and nested data into the
 * CheckExchangeCodeEntry that getResult returns.
 */
package cn.com.ralrinix.vip;

import android.content.Context;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.model.CheckExchangeCodeEntry;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckExchangeCodeRequest extends BaseRequest {
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private CheckExchangeCodeEntry result = new CheckExchangeCodeEntry();
	private Context context;

	public CheckExchangeCodeRequest(String uid, String token, String cardNo, Context context) {
		this.context=context;
		JSONObject data = new JSONObject();
		try {
			putParam(data, "uid", uid);
			putParam(data, "usertoken", token);
			putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
			putParam(data, "code", cardNo);
		} catch (Exception e) {

		}
		// The four values travel inside one "data" parameter as a JSON string, not as separate
		// form fields.
		params.add(new BasicNameValuePair("data", data.toString()));

		setParams(params);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// With a null reply, result keeps the empty entry created by the field initializer.
		if (json!=null){
			// optInt yields 0 when "error_no" is absent, so a missing code reads the same as an
			// error number of 0.
			result.setError_no(json.optInt("error_no"));
			result.setError_desc(json.optString("error_desc",""));
			// The DataBean is attached whenever json is non-null, so result carries an empty bean
			// even when the reply has no "data" object.
			CheckExchangeCodeEntry.DataBean dataBean=new CheckExchangeCodeEntry.DataBean();
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject!=null){
				dataBean.setGoodsname(jsonObject.optString("goodsname",""));
				dataBean.setIsvip(jsonObject.optString("isvip"));
				dataBean.setNeedaddress(jsonObject.optString("needaddress"));
				dataBean.setShowaddressinput(jsonObject.optString("showaddressinput"));
				dataBean.setPid(jsonObject.optString("app1_vip_1"));
			}
			result.setData(dataBean);
		}

	}

	public CheckExchangeCodeEntry getResult() {
		return result;
	}

	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getCheckExchangeCodeUrl();
	}

	@Override
	protected String getRequestBody() {
		return null;
	}

	@Override
	protected void onResult(String data) {

	}

}
