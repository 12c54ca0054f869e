/*
 * Submits a redemption code together with a delivery address. The constructor builds two JSON
 * objects and sends them as string form fields: "data" holds the user id, token, app id and code,
 * and "address" holds the recipient details. parseResponse fills a CheckExchangeCodeEntry with the
 * error number, description, goods name and end time, which getResult returns.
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

public class SubmitExchangeCodeRequest extends BaseRequest {
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private CheckExchangeCodeEntry result = new CheckExchangeCodeEntry();
	private Context context;

	public SubmitExchangeCodeRequest(String uid, String token, String cardNo, String recipentNamem, String recipient_mobile,
										String recipient_address, String recipient_province, String recipient_city, Context context) {
		this.context=context;
		JSONObject data = new JSONObject();
		JSONObject address = new JSONObject();
		try {
			putParam(data, "uid", uid);
			putParam(data, "usertoken", token);
			putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
			putParam(data, "code", cardNo);

			// The recipient's name, phone, street detail, province and city go into the separate
			// "address" object, not into "data".
			putParam(address, "name", recipentNamem);
			putParam(address, "tel", recipient_mobile);
			putParam(address, "detail", recipient_address);
			putParam(address, "provincename", recipient_province);
			putParam(address,"cityname",recipient_city);
			// The area name and zip code are always sent as empty strings.
			putParam(address,"areaname","");
			putParam(address,"zipcode","");
		} catch (Exception e) {

		}
		params.add(new BasicNameValuePair("data", data.toString()));
		// The server receives two parameters, each holding a JSON object serialized as a string.
		params.add(new BasicNameValuePair("address", address.toString()));

		setParams(params);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		if (json!=null){
			// A missing "error_no" becomes -1 here, whereas the check request defaults it to 0.
			result.setError_no(json.optInt("error_no",-1));
			result.setError_desc(json.optString("error_desc"));
			JSONObject jsonObject = json.optJSONObject("data");
			// Attached whenever json is non-null, so result carries an empty bean when "data" is
			// absent. Only the goods name and end time are read from it.
			CheckExchangeCodeEntry.DataBean dataBean=new CheckExchangeCodeEntry.DataBean();
			if (jsonObject!=null){
				dataBean.setGoodsname(jsonObject.optString("goodsname"));
				dataBean.setEndtime(jsonObject.optString("endtime"));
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
		return UrlBuilder.getSubmitExchangeCodeUrl();
	}

	@Override
	protected String getRequestBody() {
		return null;
	}

	@Override
	protected void onResult(String data) {

	}

}
