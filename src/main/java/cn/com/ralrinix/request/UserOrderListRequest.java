/*
 * Requests a user's orders with app id, uid and token as form parameters, and turns the reply's
 * "orders" array into Order.OrderItem entries that keep only the goods id. Items are appended to
 * the list of one Order created in the constructor, so parsing twice on the same instance adds the
 * entries again.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.Order;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrderListRequest extends DataFetchMode {

    private Order order;
    private ArrayList<NameValuePair> params;

    protected UserOrderListRequest(String uid, String token) {
        order = new Order();
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("appid", AppConfig.getAppId() + ""));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("token", token));
        setParams(list);
    }


    @Override
    protected void onResult(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // A null reply leaves the order list as it was.
        if (jsonObject == null) return;
        JSONArray array = jsonObject.optJSONArray("orders");
        // A missing or empty "orders" array adds nothing.
        if (!isEmptyArray(array)) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.optJSONObject(i);
                // Entries that isEmptyObject rejects are skipped, so they do not become items.
                if (isEmptyObject(json)) continue;
                Order.OrderItem item = new Order.OrderItem();
                // Only goodsid is read, and a missing value gives goods id 0; e.g.
                // [{"goodsid":12},{"x":1}] yields items with 12 and 0 if both pass the check
                // above.
                item.setGoodsid(json.optInt("goodsid", 0));
                order.getList().add(item);
            }
        }
    }

    /**
     * Returns the same Order object every time, filled by parseResponse.
     */
    protected Order getOrder() {
        return order;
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
        return ApiConfig.getUserOrderListUrl();
    }

    @Override
    protected String getRawBody() {
        return null;
    }


}
