package cn.com.obrafen.pay.newlogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.request.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order book of the pay services: it creates orders on the server (requestHttpPost), keeps
 * the order being paid on the device under its pay service's key until the server knows its
 * outcome (saveOrder, clearOrder), tells the server that outcome (notifyServer,
 * notifyServerForHuaweiOrder) and takes the membership that the server then reports (saveLevel).
 * Only the server's reply decides whether an order was paid.
 */
public class PayHttpsOperate {
    /** Keys of the order being paid, one per pay service. */
    public static final String NEW_HW_ORDER_KEY = "new_hw_order";
    public static final String NEW_WEIXIN_KEY = "new_weixin_order";
    public static final String NEW_ALI_KEY = "new_ali_order";

    /** States of an order, as the server is told them. */
    public static final String PAYING = "paying";
    public static final String SUCCESS = "success";
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error";

    private static final String PREFS = "pay_orders";

    private static PayHttpsOperate instance;

    private final Context context;

    private PayHttpsOperate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PayHttpsOperate getInstance(Context context) {
        if (instance == null) {
            instance = new PayHttpsOperate(context);
        }
        return instance;
    }

    private static Context appContext() {
        return instance != null ? instance.context : SlateApplication.appContext;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Posts body as JSON to url (e.g. an order creation); the reply is handed over as text. */
    public static void requestHttpPost(String url, JSONObject body, ResponseCallback listener) {
        PayManager.getInstance(appContext()).postJson(url, body, listener);
    }

    /** Product pid as the server describes it: {good:[VipGood]}. Fails when nobody is signed in. */
    public static void getProduct(Context context, String pid, ResponseCallback listener) {
        PayManager.getInstance(context).requestUrl(UrlBuilder.getProductUrl(pid), listener);
    }

    /** Keeps order oid of user, paid through the service of key, in state. */
    public void saveOrder(Context context, UserInfo user, String key, String oid, String payData, String state) {
        JSONObject order = new JSONObject();
        try {
            order.put("uid", user == null ? "" : user.getUid());
            order.put("oid", oid);
            order.put("paydata", payData);
            order.put("state", state);
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(key, order.toString()).apply();
    }

    /**
     * Keeps order oid as saveOrder does, with what the result page shows of it: the product, the
     * pay service's name, the time, the recipient and whether a card is posted to them.
     */
    public void saveOrder(Context context, UserInfo user, String key, String oid, String payData, String state,
                          VipGoodList.VipGood product, String payName, String time, String name, String phone,
                          String address, boolean postCard) {
        saveOrder(context, user, key, oid, payData, state);
        String saved = prefs(context).getString(key, "");
        try {
            JSONObject order = new JSONObject(saved);
            order.put("pid", product == null ? "" : product.getGoodId());
            order.put("payname", payName);
            order.put("time", time);
            order.put("name", name);
            order.put("phone", phone);
            order.put("address", address);
            order.put("postcard", postCard);
            prefs(context).edit().putString(key, order.toString()).apply();
        } catch (JSONException e) {
            // the order stays as saveOrder kept it
        }
    }

    /** Forgets the order of key, once the server knows its outcome. */
    public static void clearOrder(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** Tells the server that the order of key is now in state. */
    public static void notifyServer(String state, String key) {
        notifyServer(state, key, null);
    }

    /**
     * Tells the server that the order of key is now in state; listener gets the server's reply
     * ({error_no, data:{level, starttime, endtime, point}}). Fails when no order of key is kept or
     * nobody is signed in.
     */
    public static void notifyServer(String state, String key, ResponseCallback listener) {
        notify(state, key, null, listener);
    }

    /**
     * Tells the server the outcome of a Huawei order, with the purchase data that Huawei gave;
     * the server checks it and answers as notifyServer.
     */
    public static void notifyServerForHuaweiOrder(String state, String key, String inAppPurchaseData,
                                                  ResponseCallback listener) {
        notify(state, key, inAppPurchaseData == null ? "" : inAppPurchaseData, listener);
    }

    private static void notify(String state, String key, String purchaseData, ResponseCallback listener) {
        Context context = appContext();
        UserInfo user = context == null ? null : UserUtils.getLoginUser(context);
        String saved = context == null ? "" : prefs(context).getString(key, "");
        JSONObject body = new JSONObject();
        try {
            if (user == null || TextUtils.isEmpty(saved)) {
                throw new JSONException("no order of " + key);
            }
            JSONObject order = new JSONObject(saved);
            body.put("uid", user.getUid());
            body.put("usertoken", user.getToken());
            body.put("appid", AppConfig.getAppId() + "");
            body.put("oid", order.optString("oid"));
            body.put("status", state);
            if (purchaseData != null) {
                body.put("purchasedata", purchaseData);
            }
            order.put("state", state);
            prefs(context).edit().putString(key, order.toString()).apply();
        } catch (JSONException e) {
            if (listener != null) {
                listener.onResult(false, "", false);
            }
            return;
        }
        PayManager.getInstance(context).postJson(ApiConfig.getPayNotifyUrl(), body, listener);
    }

    /**
     * Takes the membership of a notify reply ({error_no, data:{level, starttime, endtime, point}})
     * into the stored signed-in user, as the server gave it; a refused or unreadable reply changes
     * nothing. Returns {level, point} of the reply (0 and "" when it has none).
     */
    public Object[] saveLevel(String reply) {
        Object[] result = new Object[]{0, ""};
        if (TextUtils.isEmpty(reply)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("error_no", -1) != 0 || data == null) {
                return result;
            }
            int level = data.optInt("level");
            result[0] = level;
            result[1] = data.optString("point");
            UserInfo user = UserUtils.getLoginUser(context);
            if (user != null) {
                user.setLevel(level);
                user.setVip(level > 0 ? String.valueOf(level) : "");
                user.setStartTime(data.optLong("starttime"));
                user.setEndTime(data.optLong("endtime"));
                UserUtils.saveLoginUser(context, user);
            }
        } catch (JSONException e) {
            // not a notify reply: the stored user stays as it was
        }
        return result;
    }
}
