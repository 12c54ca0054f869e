/*
 * Redeems a VIP exchange code together with a delivery address and parses the JSON reply into a
 * CheckExchangeCodeEntry. The constructor packs user, app and code fields into one JSON object and
 * the address into another, then stores them as the "data" and "address" POST fields.
 * getPostParams returns that list, and handler fills codeEntry, which getErrorMsg exposes.
 */
package cn.com.ralrinix.vip;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.api.BaseOperate;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.model.CheckExchangeCodeEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取兑换vip接口
 */
public class GetCodeVipOperate extends BaseOperate {
    private Context mContext;
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private CheckExchangeCodeEntry codeEntry = new CheckExchangeCodeEntry();

    public GetCodeVipOperate(String uid, String userToken, String code,
                             String name, String tel, String detail,
                             String provincename, String cityname, Context mContext) {
        this.mContext=mContext;
        JSONObject obj = new JSONObject();
        JSONObject addressObj = new JSONObject();
        // If any putParam throws, the remaining keys in this block are skipped, but both objects
        // are still sent as they stand.
        try {
            putParam(obj, "uid", uid);
            putParam(obj, "usertoken", userToken);
            putParam(obj, "appid", String.valueOf(AppConfig.getAppId()));
            putParam(obj, "code", code);

            putParam(addressObj, "name", name);
            putParam(addressObj, "tel", tel);
            putParam(addressObj, "detail", detail);
            putParam(addressObj, "provincename", provincename);
            putParam(addressObj, "cityname", cityname);
            // The area name and zip code are always sent as empty strings.
            putParam(addressObj, "areaname", "");
            putParam(addressObj, "zipcode", "");
        } catch (Exception e) {
        }

        // Each object goes as one serialized JSON string in a form field, not as separate keys.
        params.add(new BasicNameValuePair("data", obj.toString()));
        params.add(new BasicNameValuePair("address", addressObj.toString()));
        setPostParams(params);
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getSubmitExchangeCodeUrl();
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    /**
     * Does nothing, so the raw reply is never written to storage.
     */
    @Override
    protected void saveData(final String result) {

    }

    @Override
    protected void handler(final JSONObject result) {
        if (result != null) {
            // 状态码错误信息
            codeEntry.setError_no(result.optInt("error_no", -1));// 失败
            codeEntry.setError_desc(result.optString("error_desc"));

            JSONObject o = result.optJSONObject("data");
            // A DataBean is set even when "data" is absent, so getData is non-null after any
            // non-null reply, with its fields left unset.
            CheckExchangeCodeEntry.DataBean dataBean = new CheckExchangeCodeEntry.DataBean();
            if (o != null) {
                dataBean.setGoodsname(o.optString("goodsname"));
                dataBean.setEndtime(o.optString("endtime"));
            }
            codeEntry.setData(dataBean);
        }
    }

    @Override
    protected ArrayList<NameValuePair> getPostParams() {
        return params;
    }

    protected void setPostParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    public CheckExchangeCodeEntry getErrorMsg() {
        return codeEntry;
    }
}
