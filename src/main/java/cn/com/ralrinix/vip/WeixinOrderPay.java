/*
 * Creates a server order for one product and, on success, hands its signed prepay data to the
 * WeChat app. start checks that WeChat is installed and recent enough, shows loading and asks
 * PayManager for an order. The reply goes to handleOrder, which pays at once, offers a dialog for
 * an unpaid order that already exists, or shows the server's error. pay checks the prepay data,
 * records the order as paying through PayHttpsOperate, then sends a PayReq. release sets a flag
 * that makes a late reply do nothing and closes the dialog.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.pay.newlogic.PayHttpsOperate;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a server order for one product and hands its prepay data to the WeChat app. WeChat
 * reports the payment's outcome to the app's WXPayEntryActivity, not to this class.
 */
class WeixinOrderPay {
    /** The server already has an unpaid order for this product; it can be paid instead. */
    private static final int ERROR_ORDER_EXISTS = 500002;
    /** First WeChat client version able to pay. */
    private static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private final Activity activity;
    private final String pid;
    /**
     * Passed straight to createOrder; VipSignOrder sets it to true.
     */
    private final boolean sign;
    private AlertDialog dialog;
    /**
     * Set by release and never cleared, so any order reply that arrives afterwards on this
     * instance is ignored and no toast or dialog opens over a closing page.
     */
    private boolean released;

    WeixinOrderPay(Activity activity, String pid, boolean sign) {
        this.activity = activity;
        this.pid = pid;
        this.sign = sign;
    }

    private IWXAPI createApi() {
        String appId = SlateApplication.settings.getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        // start and pay each build and register a fresh api with the app id from settings, so
        // neither depends on a stored instance.
        api.registerApp(appId);
        return api;
    }

    void start() {
        IWXAPI api = createApi();
        // A missing WeChat app, or a client below PAY_SUPPORTED_SDK_INT, ends here with a toast,
        // before any order is created on the server.
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(activity, R.string.no_weixin, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(true);
        PayManager.getInstance(activity).createOrder(PayManager.PAY_TYPE_WEIXIN, pid, sign, new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String body, boolean fromHttp) {
                // Loading is hidden before the released check, so the indicator is cleared even
                // when the reply is then dropped.
                showLoading(false);
                // isFinishing also covers a page that is closing without having called release.
                if (released || activity.isFinishing()) {
                    return;
                }
                if (!ok || TextUtils.isEmpty(body)) {
                    Toast.makeText(activity, R.string.order_make_faild, Toast.LENGTH_SHORT).show();
                    return;
                }
                handleOrder(body);
            }
        });
    }

    private void handleOrder(String body) {
        final JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Toast.makeText(activity, R.string.order_make_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing or non-numeric error_no reads as -1 and falls through to the error branch.
        int errorNo = json.optInt("error_no", -1);
        if (errorNo == 0) {
            pay(json.optJSONObject("data"));
        } else if (errorNo == ERROR_ORDER_EXISTS) {
            // The dialog is kept in the field so that release can dismiss it; its pay button reads
            // data from this same reply, so the existing order is paid with the prepay data sent
            // along with the error.
            dialog = new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.icon_36)
                    .setTitle(R.string.vip_pay_dialog)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.do_pay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            pay(json.optJSONObject("data"));
                        }
                    })
                    .show();
        } else {
            // An empty or absent error_desc falls back to the generic order-failed text.
            String desc = json.optString("error_desc");
            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(activity, R.string.order_make_faild, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the order's prepay data, signed by the server, to WeChat.
     */
    private void pay(JSONObject data) {
        // data can be null because both callers pass an optJSONObject result; a missing paydata,
        // prepayid or sign stops here with a toast, so no request is sent without them.
        JSONObject paydata = data == null ? null : data.optJSONObject("paydata");
        if (paydata == null || TextUtils.isEmpty(paydata.optString("prepayid"))
                || TextUtils.isEmpty(paydata.optString("sign"))) {
            Toast.makeText(activity, R.string.order_make_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        // appid and partnerid fall back to the app's settings when the server leaves them out, and
        // package falls back to "Sign=WXPay".
        req.appId = paydata.optString("appid", SlateApplication.settings.getWeixinAppId());
        req.partnerId = paydata.optString("partnerid", SlateApplication.settings.getWeixinPartnerId());
        req.prepayId = paydata.optString("prepayid");
        req.packageValue = paydata.optString("package", "Sign=WXPay");
        req.nonceStr = paydata.optString("noncestr");
        req.timeStamp = paydata.optString("timestamp");
        req.sign = paydata.optString("sign");
        // The server's order id oid travels in extData and is also the id passed to saveOrder
        // below.
        req.extData = data.optString("oid");
        // WXPayEntryActivity tells the server WeChat's outcome of this order.
        PayHttpsOperate.getInstance(activity).saveOrder(activity, UserUtils.getLoginUser(activity),
                PayHttpsOperate.NEW_WEIXIN_KEY, req.extData, paydata.toString(), PayHttpsOperate.PAYING);
        // The order is saved as PAYING before the request is sent, so the record exists before
        // WeChat is called.
        createApi().sendReq(req);
    }

    private void showLoading(boolean show) {
        // Only a SlateBaseActivity shows the loading indicator; any other activity gets none.
        if (activity instanceof SlateBaseActivity) {
            ((SlateBaseActivity) activity).showLoading(show);
        }
    }

    /** Drops a pending reply and closes the open dialog, if any. */
    void release() {
        // VipSignOrder builds a new instance for each order, so the flag never has to be reset.
        released = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
