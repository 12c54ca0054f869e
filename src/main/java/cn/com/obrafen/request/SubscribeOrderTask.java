package cn.com.obrafen.request;

import cn.com.obrafen.model.SubscribeOrderList;

import org.json.JSONObject;

public class SubscribeOrderTask extends BaseRequest {

    private SubscribeOrderList subscribeOrderList = new SubscribeOrderList();

    public SubscribeOrderList getSubscribeOrderList() {
        return subscribeOrderList;
    }

    @Override
    protected void parseJson(JSONObject json) {

    }

    @Override
    protected void saveToCache(String result) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getSubscribeOrderUrl();
    }
}
