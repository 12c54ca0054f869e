package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;
import cn.com.ralrinix.widget.VipTabGroupBtn;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening a membership: the levels from the server on VipOpenActivity, the plans of the chosen
 * level on VipOrderActivity, and paying through WeChat (not installed) or Huawei (the stand-in
 * fails), which leave the user without membership.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest extends VipTestSupport {

    @Test
    public void choosingAPlanAndPayingLeavesTheUserUnpaid() throws Exception {
        UserInfo user = signIn();
        VipOpenActivity open = Robolectric.buildActivity(VipOpenActivity.class, new Intent()).setup().get();
        VipTabGroupBtn tabs = open.findViewById(R.id.vip_open_radiogroup);
        waitUntil("the levels arrive", () -> tabs.getTabDatas().size() == 2);
        assertEquals(Arrays.asList("资 讯", "绿 金"), tabs.getTabDatas());
        TextView price = open.findViewById(R.id.vip_open_price_tv);
        waitUntil("a level is chosen", () -> "立即订阅".equals(price.getText().toString()));

        open.findViewById(R.id.vip_open_btn).performClick();
        assertEquals("购买需要同意用户协议和隐私声明", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing opens without the agreement", null, shadowOf(open).getNextStartedActivity());

        tabs.getRadioGroup().getChildAt(1).performClick();
        assertEquals("￥68.00/年", price.getText().toString());
        ((CheckBox) open.findViewById(R.id.login_checkbox)).setChecked(true);
        open.findViewById(R.id.vip_open_btn).performClick();
        Intent order = shadowOf(open).getNextStartedActivity();
        assertEquals(VipOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("app1_vip_2_2022", ((VipGoodList.VipGood) order.getSerializableExtra("product")).getGoodId());

        VipOrderActivity plans = Robolectric.buildActivity(VipOrderActivity.class, order).setup().get();
        LinearLayout list = plans.findViewById(R.id.rv);
        waitUntil("the plans arrive", () -> list.getChildCount() == 2);
        TextView button = plans.findViewById(R.id.vip_open_payprice_tv);
        assertEquals("¥68", button.getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("¥588", button.getText().toString());

        // WeChat is not installed: the real open SDK says so and no order is made.
        plans.findViewById(R.id.vip_open_btn).performClick();
        AlertDialog payTypes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(payTypes).clickOnItem(0);
        assertEquals(plans.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getState().orders(user.getUid()).isEmpty());

        // Huawei: the server makes the order, the stand-in cashier fails, the order stays unpaid.
        plans.findViewById(R.id.vip_open_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("Huawei answers", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误"));
        List<JsonObject> orders = server.getState().orders(user.getUid());
        assertEquals(1, orders.size());
        assertEquals("app1_vip_2_y", orders.get(0).get("goodsid").getAsString());
        assertEquals("unpaid", orders.get(0).get("status").getAsString());
        assertEquals(0, server.user(user.getUid()).memberLevelNow());
        assertEquals(0, UserUtils.getVipLevel(context));
    }

    @Test
    public void anUnknownRedeemCodeIsRefusedAndGivesNoMembership() throws Exception {
        UserInfo user = signIn();
        cn.com.ralrinix.model.CheckExchangeCodeEntry checked = await(cb -> cn.com.ralrinix.request.UserApiManager
                .getInstance(context).checkExchangeCode(user.getUid(), user.getToken(), "ABCD-1234", cb));
        assertTrue(checked.getError_no() != 0);
        cn.com.ralrinix.model.CheckExchangeCodeEntry submitted = await(cb -> cn.com.ralrinix.request.UserApiManager
                .getInstance(context).submitExchangeCode(user.getUid(), user.getToken(), "ABCD-1234", "小明", PHONE,
                        "某路1号", "北京", "北京", cb));
        assertTrue(submitted.getError_no() != 0);
        assertEquals("兑换码无效", submitted.getError_desc());
        assertFalse(server.user(user.getUid()).memberLevelNow() > 0);
    }
}
