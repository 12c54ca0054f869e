/*
 * Receives WeChat's callback after a payment and forwards the outcome to the server before showing
 * the result page. Both onCreate and onNewIntent hand the incoming intent to the WeChat API, which
 * calls onResp; any response that is not a pay response just closes the page. The WeChat code is
 * mapped to success, cancel or error and sent with notifyServer. In the server's callback the
 * stored order is cleared only for a confirmed payment, and the result page then gets a status of
 * "0" or an error code.
 */
package cn.com.obrafen.businessweek.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.pay.newlogic.PayHttpsOperate;
import cn.com.ralrinix.vip.VipPayResultActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the outcome of a payment to &lt;package&gt;.wxapi.WXPayEntryActivity (the open SDK's
 * convention). The outcome goes to the server with the order that WeixinOrderPay kept; only the
 * server's answer makes it paid. The result page (VipPayResultActivity) shows it.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SlateApplication.settings.getWeixinAppId());
        // An intent the API does not handle closes the page at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        final int code = resp.errCode;
        // ERR_OK maps to SUCCESS and ERR_USER_CANCEL maps to CANCEL; any other code, such as
        // ERR_COMM, maps to ERROR.
        String state = code == BaseResp.ErrCode.ERR_OK ? PayHttpsOperate.SUCCESS
                : code == BaseResp.ErrCode.ERR_USER_CANCEL ? PayHttpsOperate.CANCEL : PayHttpsOperate.ERROR;
        PayHttpsOperate.notifyServer(state, PayHttpsOperate.NEW_WEIXIN_KEY, new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String reply, boolean fromHttp) {
                // Paid only when the server confirms the order and gives the membership.
                boolean paid = ok && code == BaseResp.ErrCode.ERR_OK
                        && (Integer) PayHttpsOperate.getInstance(WXPayEntryActivity.this).saveLevel(reply)[0] > 0;
                // The order is cleared only after the server confirms it, so an unconfirmed
                // payment keeps its stored order.
                if (paid) {
                    PayHttpsOperate.clearOrder(WXPayEntryActivity.this, PayHttpsOperate.NEW_WEIXIN_KEY);
                }
                Intent intent = new Intent(WXPayEntryActivity.this, VipPayResultActivity.class);
                // "0" means paid. A WeChat success that the server did not confirm is reported as
                // ERR_COMM, and any other code passes through unchanged; for example, a cancel
                // reports the value of ERR_USER_CANCEL.
                intent.putExtra("resultStatus", paid ? "0" : String.valueOf(code == BaseResp.ErrCode.ERR_OK ? BaseResp.ErrCode.ERR_COMM : code));
                intent.putExtra("style", "微信");
                startActivity(intent);
                // The page closes only once the server's answer has arrived.
                finish();
            }
        });
    }
}
