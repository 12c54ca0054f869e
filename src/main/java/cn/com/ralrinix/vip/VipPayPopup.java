package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.drararel.SlateBaseActivity;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;

/**
 * Lets the user choose how to pay for one product, then starts that payment: WeChat, or Huawei
 * in-app purchase (on the app's own screens).
 */
public class VipPayPopup {
    /** The popup of the page that is paying; release() ends it. */
    private static VipPayPopup current;

    private final Activity activity;
    private final String pid;
    private AlertDialog dialog;
    private WeixinOrderPay weixinPay;
    private HuaweiOrderPayPresenter huaweiPay;

    public VipPayPopup(Activity activity, String pid) {
        this.activity = activity;
        this.pid = pid;
    }

    public void start() {
        if (current != null && current != this) {
            current.close();
        }
        current = this;
        final boolean huawei = activity instanceof SlateBaseActivity;
        String[] payTypes = huawei
                ? new String[]{activity.getString(R.string.weixinpay), activity.getString(R.string.huaweipay)}
                : new String[]{activity.getString(R.string.weixinpay)};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_pay_type_title)
                .setItems(payTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 1 && huawei) {
                            startHuaweiPay();
                            return;
                        }
                        weixinPay = new WeixinOrderPay(activity, pid, false);
                        weixinPay.start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A Huawei order for the product; Huawei's cashier reports to onActivityResult. */
    private void startHuaweiPay() {
        huaweiPay = new HuaweiOrderPayPresenter((SlateBaseActivity) activity);
        VipGoodList.VipGood product = new VipGoodList.VipGood();
        product.setGoodId(pid);
        huaweiPay.setProduct(product);
        huaweiPay.doHuaweiPayOrder(pid);
    }

    /**
     * Results of pay screens started for a result: Huawei's cashier. The WeChat route reports to
     * the app's WeChat entry activity instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (huaweiPay != null) {
            huaweiPay.onActivityResult(requestCode, resultCode, data, activity);
        }
    }

    private void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (weixinPay != null) {
            weixinPay.release();
            weixinPay = null;
        }
        huaweiPay = null;
    }

    /** Ends the running popup and its pending order, when the paying page closes. */
    public static void release() {
        if (current != null) {
            current.close();
            current = null;
        }
    }
}
