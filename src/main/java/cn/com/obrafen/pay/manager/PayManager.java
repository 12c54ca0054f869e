package cn.com.obrafen.pay.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.request.ApiConfig;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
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
        JSONObject extra = new JSONObject();
        try {
            extra.put("pid", pid);
            extra.put("marketkey", CommonApplication.marketKey);
            if (sign) {
                extra.put("issign", 1);
            }
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        sendForUser(ApiConfig.getPayOrderUrl(payType), extra, false, callback);
    }

    /**
     * Adds article articleId (type 1: a video) of category catId to the logged-in user's reading
     * history. Fails at once when no user is logged in.
     */
    public void addReadHistory(int articleId, int type, String catId, ResponseCallback callback) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("articleid", articleId);
            extra.put("type", type);
            extra.put("catid", catId);
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        sendForUser(ApiConfig.getAddReadHistoryUrl(), extra, false, callback);
    }

    /**
     * Loads page (from 1) of the logged-in user's reading history, size entries per page, from
     * url. Fails at once when no user is logged in. The reply is
     * {code, data:[{title, catname, style, video, articleid}]}.
     */
    public void getReadHistory(String url, int page, int size, ResponseCallback callback) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("page", page);
            extra.put("size", size);
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        sendForUser(url, extra, false, callback);
    }

    /**
     * Loads the signed-in user's membership state from the server (UrlBuilder.vipInfoUrl); the
     * reply is {error:{no, desc}, data:{vip, level, starttime, endtime}}. Fails at once when no
     * user is logged in.
     */
    public void requestData(ResponseCallback callback) {
        sendForUser(UrlBuilder.vipInfoUrl(), null, false, callback);
    }

    /**
     * Takes a membership reply of requestData into the stored signed-in user, as the server gave
     * it; a refused or unreadable reply changes nothing.
     */
    public static void saveData(String data) {
        Context appContext = SlateApplication.appContext;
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
        getInstance(context).sendForUser(ApiConfig.getPaidOrderListUrl(), null, false, callback);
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

    /**
     * The body of the signed-in user's calls: {uid, usertoken, appid}; null when nobody is signed
     * in.
     */
    private JSONObject userBody() {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("appid", AppConfig.getAppId() + "");
        } catch (JSONException e) {
            return null;
        }
        return body;
    }

    /** callback, but a failure without a reply hands over "" instead of null. */
    private static ResponseCallback textOrEmpty(final ResponseCallback callback) {
        return callback == null ? null : new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String text, boolean fromHttp) {
                callback.onResult(ok, text == null ? "" : text, fromHttp);
            }
        };
    }

    /**
     * Posts the signed-in user's body (with the fields of extra) to url; fails at once when
     * nobody is signed in. A failure hands over "" as the reply.
     */
    private void postForUser(String url, JSONObject extra, boolean anyText, ResponseCallback callback) {
        sendForUser(url, extra, anyText, textOrEmpty(callback));
    }

    /** postForUser, but a failure hands over null as the reply. */
    private void sendForUser(String url, JSONObject extra, boolean anyText, ResponseCallback callback) {
        JSONObject body = userBody();
        if (body == null) {
            post(callback, false, null);
            return;
        }
        try {
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, extra.get(key));
                }
            }
        } catch (JSONException e) {
            post(callback, false, null);
            return;
        }
        TextRequest request = new TextRequest(url, body.toString(), null);
        request.anyText = anyText;
        run(request, DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Loads url for the signed-in user (body {uid, usertoken, appid}); the reply is handed over as
     * text, whatever it holds (some replies are encrypted). Fails at once when nobody is signed in;
     * a failure hands over "".
     */
    public void requestUrl(String url, ResponseCallback callback) {
        postForUser(url, null, true, callback);
    }

    /**
     * The notice of the digital edition's page: {code, data:{show, showtype (1 dialog, 2 cover),
     * info}}. A failure hands over "".
     */
    public void requestShowConfig(ResponseCallback callback) {
        run(new TextRequest(UrlBuilder.getDigitalShowConfigUrl(), null, null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, textOrEmpty(callback));
    }

    /** The notice of the member page: {code, data:{show, info}}. A failure hands over "". */
    public void getVipNotice(ResponseCallback callback) {
        run(new TextRequest(UrlBuilder.getVipAlertUrl(), null, null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, textOrEmpty(callback));
    }

    /**
     * The membership products that the signed-in user holds, with the old paper subscription and
     * the WeChat subscription state: {good:[VipGood...], old_vip:{desc}, wx_subscriber:{...}};
     * on a refusal {desc}. context may be null (the application's is used). Fails at once when
     * nobody is signed in.
     */
    public static void getUserVipInfo(ResponseCallback callback, Context context) {
        PayManager manager = getInstance(context != null ? context : SlateApplication.appContext);
        manager.postForUser(UrlBuilder.getUserVipGoodsUrl(), null, false, callback);
    }

    /** Posts body as JSON to url; the reply (a JSON object) is handed over as text. */
    public void postJson(String url, JSONObject body, ResponseCallback callback) {
        run(new TextRequest(url, body == null ? "{}" : body.toString(), null),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /** Adds the products of a goods array (VipGood fields) to list and returns list. */
    public List<VipGoodList.VipGood> parseGoods(JSONArray goods,
            List<VipGoodList.VipGood> list) {
        if (goods == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject good = goods.optJSONObject(i);
            if (good != null) {
                list.add(gson.fromJson(good.toString(), VipGoodList.VipGood.class));
            }
        }
        return list;
    }

    /** The signed-in user's delivery address: {error:{no (200 ok)}, useraddress:[{id, name, province, phone, city, address}]}. */
    public static void fetchAddress(ResponseCallback callback) {
        getInstance(SlateApplication.appContext).postForUser(ApiConfig.getAddressUrl(), null, false, callback);
    }

    /** Adds the signed-in user's delivery address; the reply is that of fetchAddress with the new id. */
    public static void addAddress(String name, String phone, String city, String address, String zipcode,
                                  ResponseCallback callback) {
        saveAddress(ApiConfig.getAddAddressUrl(), name, phone, city, address, zipcode, null, callback);
    }

    /** Changes the signed-in user's delivery address id. */
    public static void updateAddress(String name, String phone, String city, String address, String zipcode,
                                     String id, ResponseCallback callback) {
        saveAddress(ApiConfig.getUpdateAddressUrl(), name, phone, city, address, zipcode, id, callback);
    }

    private static void saveAddress(String url, String name, String phone, String city, String address,
                                    String zipcode, String id, ResponseCallback callback) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("name", name);
            extra.put("phone", phone);
            extra.put("city", city);
            extra.put("address", address);
            extra.put("zipcode", zipcode);
            if (id != null) {
                extra.put("id", id);
            }
        } catch (JSONException e) {
            return;
        }
        getInstance(SlateApplication.appContext).postForUser(url, extra, false, callback);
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
        /** On: any reply text counts (not only a JSON object). */
        boolean anyText;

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
            // Only a JSON object counts as a reply, unless any text is taken.
            if (!anyText) {
                new JSONObject(raw);
            }
            text = raw;
        }
    }
}
