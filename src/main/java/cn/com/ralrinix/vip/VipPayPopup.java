package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.ralrinix.R;

/**
 * Lets the user choose how to pay for one product, then starts that payment. WeChat is the pay
 * route this app can run.
 */
public class VipPayPopup {
    /** The popup of the page that is paying; release() ends it. */
    private static VipPayPopup current;

    private final Activity activity;
    private final String pid;
    private AlertDialog dialog;
    private WeixinOrderPay weixinPay;

    public VipPayPopup(Activity activity, String pid) {
        this.activity = activity;
        this.pid = pid;
    }

    public void start() {
        if (current != null && current != this) {
            current.close();
        }
        current = this;
        String[] payTypes = {activity.getString(R.string.weixinpay)};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_pay_type_title)
                .setItems(payTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        weixinPay = new WeixinOrderPay(activity, pid, false);
                        weixinPay.start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Results of pay screens started for a result. The WeChat route reports to the app's WeChat
     * entry activity instead, so there is nothing to take here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    }

    /** Ends the running popup and its pending order, when the paying page closes. */
    public static void release() {
        if (current != null) {
            current.close();
            current = null;
        }
    }
}
