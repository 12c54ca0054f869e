/*
 * Has PayManager create a WeChat order on the test server and records it as paying with
 * PayHttpsOperate. It then hands WXPayEntryActivity an intent shaped like WeChat's reply, carrying
 * a successful PayResp. The checks follow the result page the entry activity starts: it must show
 * unpaid, the server order must stay unpaid, and the member level must be 0 both on the server and
 * in the app's stored user.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.wxapi.WXPayEntryActivity;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.pay.newlogic.PayHttpsOperate;
import cn.com.ralrinix.R;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat's pay result reaches WXPayEntryActivity: even when WeChat reports success, the server
 * keeps the order unpaid, and the result page shows it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinPayResultTest extends VipTestSupport {

    /** The intent that WeChat sends back, as the open SDK reads it. */
    private Intent weixinReply(PayResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields (errCode, extData and the rest) into the extras
        // the entry activity reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=test";
        int sdk = 0x27000D00;
        // The checksum extra is computed from the same content string, SDK version and WeChat
        // package name that the other extras carry, so changing any of those three means changing
        // it in both places.
        return new Intent(context, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    @Test
    public void weixinSuccessIsNotPaidUntilTheServerSaysSo() throws Exception {
        UserInfo user = signIn();
        // The order that WeixinOrderPay makes on the server and keeps before WeChat opens.
        PayManager.getInstance(context).createOrder(PayManager.PAY_TYPE_WEIXIN, "app1_vip_1_m", false, (ok, body, http) -> { });
        // The order is created asynchronously, so this waits until the server lists at least one
        // order for the account.
        waitUntil("the order is made", () -> !server.getState().orders(user.getUid()).isEmpty());
        // The account was just created, so its first and only order is the one made above.
        String oid = server.getState().orders(user.getUid()).get(0).get("oid").getAsString();
        // Stores the order id as PAYING under the WeChat key, the record the entry activity finds
        // when WeChat's reply arrives.
        PayHttpsOperate.getInstance(context).saveOrder(context, user, PayHttpsOperate.NEW_WEIXIN_KEY, oid, "{}", PayHttpsOperate.PAYING);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // extData carries the same oid that was saved above, tying the reply to that order.
        resp.extData = oid;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weixinReply(resp)).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        waitUntil("the result page opens", () -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals(VipPayResultActivity.class.getName(), result.getComponent().getClassName());

        // The intent the entry activity started is used as is, so the result page gets exactly the
        // extras the app would pass.
        VipPayResultActivity page = Robolectric.buildActivity(VipPayResultActivity.class, result).setup().get();
        assertEquals(page.getString(R.string.pay_result_unpaid),
                ((TextView) page.findViewById(R.id.pay_result_status)).getText().toString());
        // Even though WeChat reported ERR_OK, the server still holds the order as unpaid and its
        // level stays 0, and the app's stored VIP level matches.
        assertEquals("unpaid", server.getState().orders(user.getUid()).get(0).get("status").getAsString());
        assertEquals(0, server.user(user.getUid()).memberLevelNow());
        assertEquals(0, UserUtils.getVipLevel(context));
    }
}
