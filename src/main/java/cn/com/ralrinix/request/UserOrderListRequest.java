package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.RequestParam;
import cn.com.drararel.request.BaseSlateRequest;
import cn.com.ralrinix.model.Order;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrderListRequest extends BaseSlateRequest {

    private Order order;
    private ArrayList<RequestParam> params;

    protected UserOrderListRequest(String uid, String token) {
        order = new Order();
        ArrayList<RequestParam> list = new ArrayList<RequestParam>();
        list.add(new NameValuePair("appid", AppConfig.getAppId() + ""));
        list.add(new NameValuePair("uid", uid));
        list.add(new NameValuePair("token", token));
        setParams(list);
    }


    @Override
    protected void handleData(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        JSONArray array = jsonObject.optJSONArray("orders");
        if (!isEmptyArray(array)) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.optJSONObject(i);
                if (isInvalidItem(json)) continue;
                Order.OrderItem item = new Order.OrderItem();
                item.setGoodsid(json.optInt("goodsid", 0));
                order.getList().add(item);
            }
        }
    }

    protected Order getOrder() {
        return order;
    }

    protected void setParams(ArrayList<RequestParam> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<RequestParam> getParams() {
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
