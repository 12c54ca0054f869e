package cn.com.obrafen.pay.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.request.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The membership shop's server calls: the goods list and order creation. Replies are handed over
 * as raw text on the main thread.
 */
public class PayManager {
    /** Pay type of a WeChat order on the server. */
    public static final int PAY_TYPE_WEIXIN = 1;

    private static PayManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    /**
     * Loads the goods list at url. With useCache the last cached reply answers first when there is
     * one; otherwise the network answers (and the reply is cached).
     */
    public void requestGoodList(boolean useCache, String url, ResponseCallback callback) {
        TextRequest request = new TextRequest(url, null, "vip_goods_" + Integer.toHexString(url.hashCode()));
        run(request, useCache ? DataFetchMode.FetchMode.USE_CACHE_FIRST : DataFetchMode.FetchMode.USE_HTTP_ONLY,
                callback);
    }

    /**
     * Asks the server to create an order for product pid, paid through payType. sign marks an
     * auto-renewing (contract) order. Fails at once when no user is logged in. The reply is
     * {error_no, error_desc, data:{oid, paydata:{...}}}.
     */
    public void createOrder(int payType, String pid, boolean sign, ResponseCallback callback) {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) {
            post(callback, false, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("pid", pid);
            body.put("appid", AppConfig.getAppId() + "");
            body.put("marketkey", CommonApplication.marketKey);
            if (sign) {
                body.put("issign", 1);
            }
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        run(new TextRequest(ApiConfig.getPayOrderUrl(payType), body.toString(), null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Adds article articleId (type 1: a video) of category catId to the logged-in user's reading
     * history. Fails at once when no user is logged in.
     */
    public void addReadHistory(int articleId, int type, String catId, ResponseCallback callback) {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) {
            post(callback, false, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("articleid", articleId);
            body.put("type", type);
            body.put("catid", catId);
            body.put("appid", AppConfig.getAppId() + "");
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        run(new TextRequest(ApiConfig.getAddReadHistoryUrl(), body.toString(), null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Loads page (from 1) of the logged-in user's reading history, size entries per page, from
     * url. Fails at once when no user is logged in. The reply is
     * {code, data:[{title, catname, style, video, articleid}]}.
     */
    public void getReadHistory(String url, int page, int size, ResponseCallback callback) {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) {
            post(callback, false, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("page", page);
            body.put("size", size);
            body.put("appid", AppConfig.getAppId() + "");
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        run(new TextRequest(url, body.toString(), null), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Loads the signed-in user's membership state from the server (UrlBuilder.vipInfoUrl); the
     * reply is {error:{no, desc}, data:{vip, level, starttime, endtime}}. Fails at once when no
     * user is logged in.
     */
    public void requestData(ResponseCallback callback) {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) {
            post(callback, false, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("appid", AppConfig.getAppId() + "");
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        run(new TextRequest(cn.com.obrafen.request.UrlBuilder.vipInfoUrl(), body.toString(), null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Takes a membership reply of requestData into the stored signed-in user, as the server gave
     * it; a refused or unreadable reply changes nothing.
     */
    public static void saveData(String data) {
        android.content.Context appContext = cn.com.drararel.SlateApplication.appContext;
        UserInfo user = appContext == null ? null : UserUtils.getLoginUser(appContext);
        if (user == null || data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONObject error = json.optJSONObject("error");
            if (error != null && error.optInt("no") != 0) {
                return;
            }
            JSONObject info = json.optJSONObject("data");
            if (info == null) {
                return;
            }
            // The stored user's vip field holds its read level, as the account replies give it.
            int level = info.optInt("level", user.getLevel());
            user.setLevel(level);
            user.setVip(level > 0 ? String.valueOf(level) : "");
            user.setStartTime(info.optLong("starttime"));
            user.setEndTime(info.optLong("endtime"));
            UserUtils.saveLoginUser(appContext, user);
        } catch (JSONException e) {
            // not a membership reply: the stored user stays as it was
        }
    }

    /**
     * Loads the signed-in user's paid orders (subscriptions such as "sub_green…"); the reply is
     * {order:[{id, name, goodId, endTime}]}. Fails at once when no user is logged in.
     */
    public static void getUserOrders(Context context, ResponseCallback callback) {
        PayManager manager = getInstance(context);
        UserInfo user = UserUtils.getLoginUser(manager.context);
        if (user == null) {
            manager.post(callback, false, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("appid", AppConfig.getAppId() + "");
        } catch (JSONException e) {
            manager.post(callback, false, null);
            return;
        }
        manager.run(new TextRequest(ApiConfig.getPaidOrderListUrl(), body.toString(), null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /** One order of the getUserOrders reply: id, name, goodId and endTime (seconds). */
    public ShangchengIndex.ShangchengIndexItem parseShangchengIndexItem(JSONObject json) {
        ShangchengIndex.ShangchengIndexItem item = new ShangchengIndex.ShangchengIndexItem();
        if (json == null) {
            return item;
        }
        item.setId(json.optString("id"));
        item.setName(json.optString("name"));
        item.setGoodId(json.optString("goodId"));
        item.setEndTime(json.optLong("endTime"));
        return item;
    }

    private void run(final TextRequest request, DataFetchMode.FetchMode mode, final ResponseCallback callback) {
        request.doRequest(context, mode, new RequestResultCallback() {
            @Override
            public void onResult(boolean ok, boolean fromHttp) {
                post(callback, ok, request.text, fromHttp);
            }
        });
    }

    private void post(ResponseCallback callback, boolean ok, String text) {
        post(callback, ok, text, false);
    }

    private void post(final ResponseCallback callback, final boolean ok, final String text, final boolean fromHttp) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(ok, text, fromHttp);
            }
        });
    }

    /**
     * A request whose reply is kept as text; it posts a JSON body when one is given.
     */
    private static class TextRequest extends DataFetchMode {
        private final String url;
        private final String body;
        private final String cacheKey;
        String text;

        TextRequest(String url, String body, String cacheKey) {
            this.url = url;
            this.body = body;
            this.cacheKey = cacheKey;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected String getRequestBody() {
            return body;
        }

        @Override
        protected String getCacheKey() {
            return cacheKey;
        }

        @Override
        protected void parseRawData(String raw) throws Exception {
            // Only a JSON object counts as a reply.
            new JSONObject(raw);
            text = raw;
        }
    }
}
