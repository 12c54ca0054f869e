/*
 * Covers two flows. The first signs in, waits for VipOpenActivity to turn two levels into tabs,
 * checks the agreement gate, picks the second level and follows the order intent to
 * VipOrderActivity, where two plans load. Paying is tried twice from the pay-type dialog: item 0
 * stops on the device with a toast and no server order, while item 1 makes an unpaid order and
 * leaves level 0 on both sides. The second test calls UserApiManager directly through await to
 * check and redeem exchange codes, then opens VipCodeSuccessActivity.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;
import cn.com.ralrinix.model.CheckExchangeCodeEntry;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.widget.VipTabGroupBtn;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening a membership: the levels from the server on VipOpenActivity, the plans of the chosen
 * level on VipOrderActivity, and paying through WeChat (not installed) or Huawei (the stand-in
 * fails), which leave the user without membership.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipPurchaseTest extends VipTestSupport {

    @Test
    public void choosingAPlanAndPayingLeavesTheUserUnpaid() throws Exception {
        UserInfo user = signIn();
        VipOpenActivity open = Robolectric.buildActivity(VipOpenActivity.class, new Intent()).setup().get();
        VipTabGroupBtn tabs = open.findViewById(R.id.vip_open_radiogroup);
        // Two tab labels mean both levels from the server have been turned into tabs.
        waitUntil("the levels arrive", () -> tabs.getTabDatas().size() == 2);
        assertEquals(Arrays.asList("资 讯", "绿 金"), tabs.getTabDatas());
        TextView price = open.findViewById(R.id.vip_open_price_tv);
        // The price label reading the bare subscribe text marks that the first level has been
        // selected.
        waitUntil("a level is chosen", () -> "立即订阅".equals(price.getText().toString()));

        open.findViewById(R.id.vip_open_btn).performClick();
        assertEquals("购买需要同意用户协议和隐私声明", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing opens without the agreement", null, shadowOf(open).getNextStartedActivity());

        // Clicking the second radio child selects the second level, and its price text updates at
        // once with no wait.
        tabs.getRadioGroup().getChildAt(1).performClick();
        assertEquals("￥68.00/年", price.getText().toString());
        // One page of benefits per level, each with the benefits of its own group.
        LinearLayout pages = open.findViewById(R.id.rv);
        assertEquals(2, pages.getChildCount());
        assertEquals(Arrays.asList("付费文章畅读", "音频收听"), benefits(pages.getChildAt(0)));
        assertEquals(Arrays.asList("视频课畅学"), benefits(pages.getChildAt(1)));
        ((CheckBox) open.findViewById(R.id.login_checkbox)).setChecked(true);
        open.findViewById(R.id.vip_open_btn).performClick();
        Intent order = shadowOf(open).getNextStartedActivity();
        assertEquals(VipOrderActivity.class.getName(), order.getComponent().getClassName());
        // The good passed is the level's own; the order created later carries the chosen plan's id
        // instead.
        assertEquals("app1_vip_2_2022", ((VipGoodList.VipGood) order.getSerializableExtra("product")).getGoodId());

        VipOrderActivity plans = Robolectric.buildActivity(VipOrderActivity.class, order).setup().get();
        LinearLayout list = plans.findViewById(R.id.rv);
        waitUntil("the plans arrive", () -> list.getChildCount() == 2);
        TextView button = plans.findViewById(R.id.vip_open_payprice_tv);
        // The first plan is selected by default at ¥68, and clicking the second switches the
        // button to ¥588.
        assertEquals("¥68", button.getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("¥588", button.getText().toString());

        // WeChat is not installed: the real open SDK says so and no order is made.
        plans.findViewById(R.id.vip_open_btn).performClick();
        AlertDialog payTypes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(payTypes).clickOnItem(0);
        assertEquals(plans.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        // Item 0 fails before anything reaches the server, so the user's order list stays empty.
        assertTrue(server.getState().orders(user.getUid()).isEmpty());

        // Huawei: the server makes the order, the stand-in cashier fails, the order stays unpaid.
        plans.findViewById(R.id.vip_open_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // String.valueOf turns a null latest toast into text, so the poll does not throw before
        // the answer comes.
        waitUntil("Huawei answers", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误"));
        List<JsonObject> orders = server.getState().orders(user.getUid());
        assertEquals(1, orders.size());
        // The order's good id is that of the second plan clicked above.
        assertEquals("app1_vip_2_y", orders.get(0).get("goodsid").getAsString());
        assertEquals("unpaid", orders.get(0).get("status").getAsString());
        assertEquals(0, server.user(user.getUid()).memberLevelNow());
        assertEquals(0, UserUtils.getVipLevel(context));
    }

    /** The benefit names of one level's page. */
    private static List<String> benefits(View page) {
        // Walks the grid row by row and each row's cells in order, so names come out left to right
        // and top to bottom; every grid child is cast to a ViewGroup of cells holding
        // property_left_tv.
        List<String> names = new java.util.ArrayList<>();
        ViewGroup grid = page.findViewById(R.id.my_vid_good_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                names.add(((TextView) row.getChildAt(j).findViewById(R.id.property_left_tv)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void onlyACodeTheServerKnowsRedeemsAndOnlyOnce() throws Exception {
        UserInfo user = signIn();
        UserApiManager users = UserApiManager.getInstance(context);
        // await turns the callback call into a returned entry; an unknown code is refused at the
        // check step with an error description.
        CheckExchangeCodeEntry unknown = await(cb -> users.checkExchangeCode(user.getUid(), user.getToken(), "ABCD-1234", cb));
        assertEquals("兑换码无效", unknown.getError_desc());
        CheckExchangeCodeEntry refused = await(cb -> users.submitExchangeCode(user.getUid(), user.getToken(), "ABCD-1234",
                "小明", PHONE, "某路1号", "北京", "北京", cb));
        // Submitting an unknown code fails and grants no level.
        assertTrue(refused.getError_no() != 0);
        assertEquals(0, server.user(user.getUid()).memberLevelNow());

        // Registers the code on the server with the arguments 1 and 30; the redemption below
        // grants level 1.
        server.addExchangeCode("VIP-2026", 1, 30);
        CheckExchangeCodeEntry known = await(cb -> users.checkExchangeCode(user.getUid(), user.getToken(), "VIP-2026", cb));
        assertEquals(0, known.getError_no());
        // Checking a known code succeeds but does not redeem it, so the level is still 0.
        assertEquals(0, server.user(user.getUid()).memberLevelNow());
        CheckExchangeCodeEntry redeemed = await(cb -> users.submitExchangeCode(user.getUid(), user.getToken(), "VIP-2026",
                "小明", PHONE, "某路1号", "北京", "北京", cb));
        assertEquals(0, redeemed.getError_no());
        assertEquals("资讯会员", redeemed.getData().getGoodsname());
        // Only the submit step raises the server level, from 0 to 1.
        assertEquals(1, server.user(user.getUid()).memberLevelNow());
        CheckExchangeCodeEntry again = await(cb -> users.submitExchangeCode(user.getUid(), user.getToken(), "VIP-2026",
                "小明", PHONE, "某路1号", "北京", "北京", cb));
        // A second submit of the same code is refused.
        assertTrue("a code is good once", again.getError_no() != 0);

        // The success page takes the membership from the server and shows its end date and the address.
        Intent intent = new Intent(context, VipCodeSuccessActivity.class)
                .putExtra("name", "小明").putExtra("phone", PHONE).putExtra("address", "北京某路1号");
        VipCodeSuccessActivity success = Robolectric.buildActivity(VipCodeSuccessActivity.class, intent).setup().get();
        TextView endText = success.findViewById(R.id.vip_up_endtime);
        // The redeem response gives the end time as a string, parsed here to compare with the
        // page's text.
        long end = Long.parseLong(redeemed.getData().getEndtime());
        waitUntil("the end date arrives", () -> endText.getText().length() > 0);
        assertEquals(DateUtil.formatChineseDate(end), endText.getText().toString());
        // The device gets level 1 through the success page's request, so the level is polled
        // rather than read once.
        waitUntil("the device takes the membership", () -> UserUtils.getVipLevel(context) == 1);
    }
}
