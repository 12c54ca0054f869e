/*
 * Creates an order for one goods id. The first constructor sends only identity fields, and the
 * second adds address, name and phone for delivery. Both constructors put the shared keys in the
 * same order, and the reply's top-level status and msg are copied into an ErrorInfo.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 创建一个订单
 */
public class CreateOrderRequest extends DataFetchMode {

    /**
     * Allocated in each constructor so getResponse does not return null.
     */
    private ErrorInfo response;
    private ArrayList<NameValuePair> params;

    protected CreateOrderRequest(String uid, String token, String goodsid) {
        response = new ErrorInfo();
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("appid", AppConfig.getAppId() + ""));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("token", token));
        list.add(new BasicNameValuePair("goodsid", goodsid));
        setParams(list);
    }

    /**
     * Extends the four base parameters with three delivery fields; the mobile argument is sent
     * under the key "phone".
     */
    protected CreateOrderRequest(String uid, String token, String goodsid, String address, String name, String mobile) {
        response = new ErrorInfo();
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("appid", AppConfig.getAppId() + ""));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("token", token));
        list.add(new BasicNameValuePair("goodsid", goodsid));
        list.add(new BasicNameValuePair("address", address));
        list.add(new BasicNameValuePair("name", name));
        list.add(new BasicNameValuePair("phone", mobile));
        setParams(list);
    }

    @Override
    protected void onResult(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // A null reply leaves the ErrorInfo at its defaults.
        if (jsonObject != null) {
            // 后台这里用status 不是error
            response.setNo(jsonObject.optInt("status", 0));
            // A missing msg gives an empty description, and a missing status reads as 0.
            response.setDesc(jsonObject.optString("msg", ""));
        }
    }

    protected ErrorInfo getResponse() {
        return response;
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
        return ApiConfig.getCreateOrderUrl();
    }

    @Override
    protected String getRawBody() {
        return null;
    }

}
