/*
 * Builds the subscribe-order url from the current user's uid and token; parseResponse ignores the
 * reply, so getSubscribeOrderList returns the list exactly as constructed.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.drararel.util.UserUtils;

import org.json.JSONObject;

public class SubscribeOrderTask extends BaseRequest {

    private SubscribeOrderList subscribeOrderList = new SubscribeOrderList();

    public SubscribeOrderList getSubscribeOrderList() {
        return subscribeOrderList;
    }

    @Override
    protected void parseResponse(JSONObject json) {

    }

    @Override
    protected void onResult(String result) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected String getUrl() {
        // The uid and token are read on each call, so the url follows the login state at that
        // moment, and getContext must return a context by then.
        return UrlBuilder.subscribeOrderUrl(UserUtils.getUid(getContext()), UserUtils.getUserToken(getContext()));
    }
}
