/*
 * Queries an OMoney account's key and balances for a purchase. The constructor packs the user
 * identity, article, pid and market key into one JSON string, posted as the form field data.
 * handler copies the error code, the description and each account field into the OMonenyPayEntry
 * exposed by getEntry. Parameters go through getPostParams, while getParmJson returns null.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.model.OMonenyPayEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * OMoney账户密钥和额度接口
 */
class GetOMonenyPayOperate extends BaseOperate {
    private OMonenyPayEntry entry = new OMonenyPayEntry();
    private ArrayList<NameValuePair> nameValuePairs;

    public GetOMonenyPayOperate(Context context, String pid, String articleId) {
        // mContext is an inherited field. getUrl reads it later, so it is set before anything
        // else.
        this.mContext = context;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            putParam(json, "uid", UserUtils.getUid(context));
            putParam(json, "usertoken", UserUtils.getUserToken(context));
            putParam(json, "articleid", articleId);
            // Appending "" turns the app id into a String whatever its type.
            putParam(json, "appid", AppConfig.getAppId() + "");
            putParam(json, "couponid", "");
            putParam(json, "pid", pid);
            putParam(json, "marketkey", CommonApplication.marketKey);
            putParam(json, "type", "6");
            putParam(json, "password", "");
            // The whole JSON object goes as one string value under the key data, not as separate
            // form fields.
            params.add(new BasicNameValuePair("data", json.toString()));
            setPostParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getMoneyPayUrl(mContext);
    }

    @Override
    protected void handler(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // When error_no is absent or not numeric it becomes -1. error_desc becomes an empty string
        // when absent.
        int error_no = jsonObject.optInt("error_no", -1);
        String error_desc = jsonObject.optString("error_desc");
        JSONObject data = jsonObject.optJSONObject("data");
        entry.setError_no(error_no);
        entry.setError_desc(error_desc);
        // Account fields are written only when data is a JSON object; otherwise values from an
        // earlier response stay in the reused holder. entry.getData() must return a non-null
        // holder.
        if (data != null) {
            OMonenyPayEntry.MonenyPayData data1 = entry.getData();
            data1.setId(data.optString("id"));
            data1.setAppid(data.optString("appid"));
            data1.setUid(data.optString("uid"));
            data1.setPassword(data.optString("password"));
            data1.setIntotal(data.optString("intotal"));
            data1.setFreetotal(data.optString("freetotal"));
            data1.setWithdrawed(data.optString("withdrawed"));
            data1.setWithdrawing(data.optString("withdrawing"));
            data1.setWithdrawfree(data.optString("withdrawfree"));
            data1.setConsumetotal(data.optString("consumetotal"));
            data1.setPrivate_key(data.optString("private_key"));
        }
    }

    @Override
    protected String getParmJson() {
        return null;
    }

    public OMonenyPayEntry getEntry() {
        return entry;
    }

    @Override
    protected ArrayList<NameValuePair> getPostParams() {
        return nameValuePairs;
    }

    /**
     * Stores the list that getPostParams hands to the request.
     */
    protected void setPostParams(ArrayList<NameValuePair> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }
}
