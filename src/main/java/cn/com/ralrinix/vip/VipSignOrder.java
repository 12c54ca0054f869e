package cn.com.ralrinix.vip;

import android.app.Activity;

/**
 * Orders a product that renews itself (issign 1): the server creates a contract order and WeChat
 * pays it and signs the renewal.
 */
public class VipSignOrder {
    /** The order of the page that is paying; release() ends it. */
    private static VipSignOrder current;

    private final WeixinOrderPay weixinPay;

    public VipSignOrder(Activity activity, String pid) {
        weixinPay = new WeixinOrderPay(activity, pid, true);
    }

    public void start() {
        release();
        current = this;
        weixinPay.start();
    }

    /** Drops the pending order, when the paying page closes. */
    public static void release() {
        if (current != null) {
            current.weixinPay.release();
            current = null;
        }
    }
}
