/*
 * Requests a user's payment information for a product id and article id. The constructor packs
 * user id, token, article, app id, pid, market key and fixed fields into one JSON object and sends
 * it as a single "data" form parameter. parseResponse copies the error code, description and data
 * fields into an OMonenyPayEntry that callers read through getPayEntry. getCacheKey returns null
 * and onResult does nothing, so nothing is cached here.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.model.OMonenyPayEntry;
import cn.com.obrafen.model.OMonenyPayEntry.MonenyPayData;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 支付信息请求
 */
class PayInfoRequest extends BaseRequest {

    private OMonenyPayEntry payEntry;
    private ArrayList<NameValuePair> params;

    public PayInfoRequest(Context context, String pid, String articleid) {
        payEntry = new OMonenyPayEntry();
        // This context is the one getUrl later passes to UrlBuilder.
        this.mContext = context;
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        // If any step here throws, setParams is never reached and getParams returns null.
        try {
            putParam(json, "uid", UserUtils.getUid(context));
            putParam(json, "usertoken", UserUtils.getUserToken(context));
            putParam(json, "articleid", articleid);
            putParam(json, "appid", "" + AppConfig.getAppId());
            // couponid and password are sent empty and type is fixed at "6".
            putParam(json, "couponid", "");
            putParam(json, "pid", pid);
            putParam(json, "marketkey", CommonApplication.marketKey);
            putParam(json, "type", "6");
            putParam(json, "password", "");
            NameValuePair nvp = new BasicNameValuePair("data", json.toString());
            list.add(nvp);
            setParams(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(JSONObject res) {
        if (res == null) {
            return;
        }
        // error_no falls back to -1 when absent, so a missing code is distinguishable from a real
        // one.
        int no = res.optInt("error_no", -1);
        String desc = res.optString("error_desc");
        JSONObject data = res.optJSONObject("data");
        payEntry.setError_no(no);
        payEntry.setError_desc(desc);
        if (data != null) {
            // Fills the data object already held by payEntry instead of creating one. When "data"
            // is absent it keeps its initial contents, and every field is stored as a string.
            MonenyPayData monenyPayData = payEntry.getData();
            monenyPayData.setId(data.optString("id"));
            monenyPayData.setAppid(data.optString("appid"));
            monenyPayData.setUid(data.optString("uid"));
            monenyPayData.setPassword(data.optString("password"));
            monenyPayData.setIntotal(data.optString("intotal"));
            monenyPayData.setFreetotal(data.optString("freetotal"));
            monenyPayData.setWithdrawed(data.optString("withdrawed"));
            monenyPayData.setWithdrawing(data.optString("withdrawing"));
            monenyPayData.setWithdrawfree(data.optString("withdrawfree"));
            monenyPayData.setConsumetotal(data.optString("consumetotal"));
            monenyPayData.setPrivate_key(data.optString("private_key"));
        }
    }

    @Override
    protected void onResult(String response) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    public OMonenyPayEntry getPayEntry() {
        return payEntry;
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
        return UrlBuilder.getMoneyPayUrl(mContext);
    }

}
