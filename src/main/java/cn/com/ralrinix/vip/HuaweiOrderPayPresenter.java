/*
 * Starts a subscription purchase and reports its outcome. doHuaweiPayOrder builds a request with
 * the user's credentials and the product id, then posts it to the order endpoint on a new thread.
 * When the server accepts, the returned order id goes into outNo and toHwPay asks the HMS IAP
 * client for a purchase intent, whose screen is opened with request code 6666. The host activity
 * must pass its onActivityResult here, where the outcome is reported to the server and
 * VipPayResultActivity is opened through payintent. The steps share currentPid, outNo, product and
 * user, and setProduct must be called before a result arrives.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.newlogic.PayHttpsOperate;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.ApiConfig;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiOrderPayPresenter {
    /**
     * Passed as the type to ApiConfig.getPayOrderUrl to pick the order endpoint.
     */
    private static final int HUAWEI_PAY = 8;
    /**
     * Static, so every instance shares the most recent server order id; toHwPay, payintent and the
     * retry dialog all read or overwrite it.
     */
    private static  String outNo;
    private UserInfo user;
    /**
     * Set only through setProduct; onActivityResult calls setPayPrice on it for codes 0, 60000, -1
     * and 60051, so it must be set first.
     */
    private  VipGoodList.VipGood product;
    /**
     * Holds the pid from doHuaweiPayOrder; toHwPay reads this field rather than its own pid
     * argument.
     */
    private String currentPid;
    JSONObject payRequesJson;
    private SlateBaseActivity slateBaseActivity;
    private  boolean gotoPay = false;
    /**
     * Request body built by doHuaweiPayOrder and read later by doUpload on the worker thread.
     */
    private JSONObject object;
    private PayHttpsOperate controller;
    private  final  String crateOrderMockJsonStr = "{\"error_no\":0,\"error_desc\":\"下单成功,请支付。\",\"data\":{" +
            "\"oid\":\"w166791831647731482704629\"," +
            "\"paydata\":{\"" +
            "appid\":\"YOUR_WECHAT_APP_ID\"," +
            "\"partnerid\":\"YOUR_PARTNER_ID\"," +
            "\"prepayid\":\"wx082246390491065ceb94c391e752670000\"," +
            "\"package\":\"Sign=WXPay\"," +
            "\"noncestr\":\"h4ndgvjlksyz936s06br77o88gfdey5e\"," +
            "\"timestamp\":1667918316," +
            "\"sign\":\"YOUR_SIGN\"" +
            "}}}";

    /**
     * Registers the activity with the application, gets the pay controller and reads the logged-in
     * user once; later calls use this stored user.
     */
    public HuaweiOrderPayPresenter(SlateBaseActivity slateBaseActivity) {
        this.slateBaseActivity = slateBaseActivity;
        SlateApplication.getInstance().addActivity(slateBaseActivity);
        controller = PayHttpsOperate.getInstance(slateBaseActivity);
        user = UserUtils.getLoginUser(slateBaseActivity);
    }
    public void setProduct(VipGoodList.VipGood product) {
        this.product = product;
    }

    /**
     * Shows the loading state, which the upload callback hides again.
     */
    public void doHuaweiPayOrder(String pid) {
        slateBaseActivity.showLoading(true);
        currentPid = pid;
        object = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // added before it.
        try {
            object.put("uid", UserUtils.getUid(slateBaseActivity));
            object.put("usertoken", UserUtils.getUserToken(slateBaseActivity));
            object.put("pid", pid);
            object.put("appid", "" + AppConfig.getAppId());
            object.put("marketkey", CommonApplication.marketKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload runs on a new thread, so this method returns at once.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                doUpload(HUAWEI_PAY);
            }
        };
        new Thread(networkTask).start();
    }
    /**
     * type selects the endpoint URL; the request body is the shared object field.
     */
    private void doUpload(final int type) {
        try {
            PayHttpsOperate.requestHttpPost(ApiConfig.getPayOrderUrl(type), object, new ResponseCallback() {
                @Override
                public void onResult(boolean t, final String data, boolean fromHttp) {
                    slateBaseActivity. showLoading(false);
                    if (t) {
                        try {
                            final JSONObject jsonObject = new JSONObject(data);
                            Log.e("获取订单",data);
                            // error_no 0 means the order was created; its oid becomes outNo before
                            // toHwPay uses it in the developer payload.
                            if (jsonObject.optInt("error_no") == 0) {
                                JSONObject object1 = jsonObject.optJSONObject("data");
                                outNo = object1.optString("oid");
                                JSONObject object2 = object1.optJSONObject("paydata");
                                // Without paydata no purchase is started and only a toast is
                                // shown.
                                if (object2 != null) {
                                    gotoPay = true;
                                } else {
                                    slateBaseActivity.showToast(R.string.order_make_faild);
                                    return;
                                }
                                //华为支付
                                payRequesJson = object2.optJSONObject("request_str");
                                // The purchase flow starts before the order is saved locally as
                                // PAYING under NEW_HW_ORDER_KEY; the later server notices use this
                                // same key.
                                toHwPay(currentPid,slateBaseActivity);
                                controller.saveOrder(slateBaseActivity, user, PayHttpsOperate.NEW_HW_ORDER_KEY, outNo, "", PayHttpsOperate.PAYING);
                            } else if (jsonObject.optInt("error_no") == 500002) {
                                // For error_no 500002 a dialog is shown; its positive button only
                                // refreshes outNo from the response and does not start a purchase.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(slateBaseActivity);
                                dialog.setIcon(R.drawable.icon_36);
                                dialog.setTitle(slateBaseActivity.getString(R.string.vip_pay_dialog));
                                dialog.setNegativeButton(slateBaseActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dialog.setPositiveButton(R.string.do_pay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject object1 = jsonObject.optJSONObject("data");
                                        outNo = object1.optString("oid");
                                        JSONObject object2 = object1
                                                .optJSONObject("paydata");
                                        if (object2 == null) {
                                            slateBaseActivity.showToast(R.string.order_make_faild);
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                // Any other error_no shows the server's error_desc text.
                                slateBaseActivity. showToast(jsonObject.optString("error_desc"));
                            }
                        } catch (JSONException e) {
                            slateBaseActivity. showToast(R.string.order_make_faild);
                        }
                    } else {
                        slateBaseActivity. showToast(R.string.order_make_faild);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is being set up, not failures reported
            // through the callback.
            slateBaseActivity. showToast(R.string.order_make_faild);
            Log.e("上传订单错误信息",e.getMessage());
        }
    }

    /**
     * Acts only on requestCode 6666, the code toHwPay starts the payment screen with; other
     * request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, final Activity activity) {
        if (requestCode == 6666) {
            // With no result intent nothing is reported to the server and no result screen opens.
            if (data == null) {
                Log.e("onActivityResult", "data is null");
                return;
            }
            PurchaseResultInfo result = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            final int rstCode=result.getReturnCode();
            // rstCode is the returnCode in purchaseResultInfo, which is part of the response to order creation.
            // If rstCode is set to 0, order creation was successful and payment has been completed. Otherwise, payment failed.
            switch (result.getReturnCode()) {
                // Sends the purchase data to the server; the loading state is hidden whatever the
                // server replies, but the order is cleared and the result screen opened only when
                // it succeeds.
                case 0://订单支付成功
                   final String inAppPurchaseData = result.getInAppPurchaseData();
                   String inAppPurchaseDataSignature = result.getInAppDataSignature();
                    slateBaseActivity.showLoading( true);
                    PayHttpsOperate.notifyServerForHuaweiOrder(PayHttpsOperate.SUCCESS, PayHttpsOperate.NEW_HW_ORDER_KEY, inAppPurchaseData, new ResponseCallback() {
                        @Override
                        public void onResult(boolean b, String date, boolean isCatch) {
                            slateBaseActivity.showLoading( false);
                            if (b) {
                                ActivityHelper.logPaySuccess(slateBaseActivity);
                                Log.e("更新订单状态成功","清除数据"+date);
                                PayHttpsOperate.clearOrder(slateBaseActivity, PayHttpsOperate.NEW_HW_ORDER_KEY);
                                // saveLevel parses the server reply, and element 1 of the returned
                                // array is passed as point to the result screen.
                                Object[] os = controller.saveLevel(date);
                                if(!TextUtils.isEmpty(inAppPurchaseData)){
                                    try {
                                        JSONObject object=new JSONObject(inAppPurchaseData);
                                        // The pay price comes from renewPrice in the purchase
                                        // data, and becomes 0 when that key is missing.
                                        product.setPayPrice(object.optInt("renewPrice"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                payintent(slateBaseActivity,"华为",rstCode+"", (String) os[1]);
                            }
                        }
                    });
                    return;
                    // A closed payment screen is reported as CANCEL with price 0 and ends here,
                    // skipping the shared block below.
                    case 60000:
                // Huawei's payment screen has been closed.
                        PayHttpsOperate.notifyServer(PayHttpsOperate.CANCEL, PayHttpsOperate.NEW_HW_ORDER_KEY);
                        product.setPayPrice(0);
                        payintent(slateBaseActivity, "华为", rstCode + "", "");
                return;
                // This case ends in break, so the shared block after the switch also runs: for -1
                // the ERROR notice, the result screen and the toast each happen twice.
                case -1:
                    LogUtils.log("hwpay", "hwPay: onResult: hwPay fail=" + rstCode);
                    PayHttpsOperate.notifyServer(PayHttpsOperate.ERROR, PayHttpsOperate.NEW_HW_ORDER_KEY);
                    product.setPayPrice(0);
                    payintent(slateBaseActivity, "华为", rstCode + "", "");
                    slateBaseActivity.showToast("hwPay: onResult: hwPay fail=" + rstCode);
                    break;
                // 60051 breaks into the shared block, which reports ERROR and opens the result
                // screen with price 0.
                case 60051:
                // You already own this product.
                    break;
                // Any other return code is ignored: no server notice and no result screen.
                default:
                    return;
            }
            LogUtils.log("hwpay", "hwPay: onResult: hwPay fail=" + rstCode);
            product.setPayPrice(0);
            PayHttpsOperate.notifyServer(PayHttpsOperate.ERROR, PayHttpsOperate.NEW_HW_ORDER_KEY);
            payintent(slateBaseActivity, "华为", rstCode + "", "");
            slateBaseActivity.showToast("hwPay: onResult: hwPay fail=" + rstCode + "已经购买过该商品");
        }
    }

    /**
     * Opens the result screen with the order id, product, current time and any non-empty address,
     * real name and phone of the stored user.
     */
    public void payintent(Context context,
                                 String style,
                                 String resultStatus, String point) {
        Intent intent = new Intent(context, VipPayResultActivity.class);
        // The extra is added only when style equals this literal, and no call in this class passes
        // that value.
        if (style.equals("微信")) {
            intent.putExtra("pay_end_from_weixinpay", resultStatus);
        }
        Bundle b = new Bundle();
        b.putString("point", point);// 最新支付的积分
        b.putString("resultStatus", resultStatus);
        b.putSerializable("product", product);
        // Read from the static field, so it is the last order id created by any instance.
        b.putString("oid", outNo);
        b.putString("style", style);
        b.putString("time",
                getTime(context.getResources().getString(
                        R.string.date_format_time)));
        b.putBoolean("postCard", false);
        // The city is prepended only when the address itself is non-empty.
        if (!TextUtils.isEmpty(user.getAddress())) {
            b.putString("address",
                    user.getCity() + user.getAddress());
        }
        if (!TextUtils.isEmpty(user.getRealname())) {
            b.putString("name", user.getRealname());
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            b.putString("phone", user.getPhone());
        }
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * A new formatter is made on each call, using the default locale; for example, a pattern of
     * HH:mm at 14:05 gives "14:05".
     */
    public static String getTime(String DATE_FORMAT) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT);
        long time = System.currentTimeMillis();
        return sdf1.format(new Date(time));
    }
    /**
     * The pid argument is not read; the product id comes from currentPid.
     */
    public void toHwPay(String pid, final Activity activity) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The unit "priceType: 0" can be used: consumable item;      or 1: non-consumable item;    or 2: auto-renewable subscription.
        req.setProductId(currentPid);
        req.setPriceType(2);
        // The payload is the uid and outNo joined by a colon, e.g. uid 42 and oid A1 give "42:A1",
        // so outNo must be set before this call.
        req.setDeveloperPayload(UserUtils.getUid(slateBaseActivity)+":"+outNo);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the order creation result.
                Status status = result.getStatus();
                // The payment screen opens only when the status has a resolution; otherwise
                // nothing further happens and no message is shown.
                if (status.hasResolution()) {
                    try {
                        // 6666 is the request code checked in onActivityResult.
                        Toast.makeText(activity,"创单成功：跳转支付收银台",Toast.LENGTH_SHORT).show();
                        status.startResolutionForResult(activity, 6666);

                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only IapApiException failures show their return code; other exceptions
                        // are dropped without a message.
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                            Toast.makeText(activity,"发生错误：returnCode="+returnCode,Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }



    }
