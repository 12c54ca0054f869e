/*
 * Signs in, waits for the digital edition's month and year prices to fill their checkboxes, then
 * picks the year. The year is followed through the product pay page to the server. Item 1 of the
 * pay-type dialog is chosen, and the test waits for the error toast before reading the server's
 * orders. A failed payment must leave exactly one unpaid order and a device VIP level of 0.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The digital edition: month and year from the server, the year bought on the product pay page, left unpaid by Huawei. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalCostActivityTest extends VipTestSupport {

    @Test
    public void buyingTheYearLeavesAnUnpaidOrder() throws Exception {
        UserInfo user = signIn();
        DigitalCostActivity cost = Robolectric.buildActivity(DigitalCostActivity.class, new Intent()).setup().get();
        CheckBox year = cost.findViewById(R.id.buy_year);
        // The checkbox labels stay empty until the server's prices arrive, so a non-empty year
        // label marks the load.
        waitUntil("the prices arrive", () -> year.getText().length() > 0);
        assertEquals("30.00", ((CheckBox) cost.findViewById(R.id.buy_month)).getText().toString());
        assertEquals("298.00", year.getText().toString());

        // Selecting the year decides which VipGood goes into the pay intent; the yearly good id is
        // expected below.
        year.performClick();
        ((CheckBox) cost.findViewById(R.id.login_checkbox)).setChecked(true);
        cost.findViewById(R.id.vip_open_btn).performClick();
        Intent pay = shadowOf(cost).getNextStartedActivity();
        assertEquals(VipProductPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("app1_vip_1_y", ((VipGoodList.VipGood) pay.getSerializableExtra("product")).getGoodId());

        VipProductPayActivity page = Robolectric.buildActivity(VipProductPayActivity.class, pay).setup().get();
        assertEquals("￥298.00", ((TextView) page.findViewById(R.id.vip_pay_price)).getText().toString());
        page.findViewById(R.id.vip_pay_btn).performClick();
        // Item 1 of the pay-type list is the route that makes an order on the server before the
        // payment itself fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // String.valueOf turns a null latest toast into the text "null", so polling before any
        // toast compares text instead of throwing.
        waitUntil("Huawei answers", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误"));
        List<JsonObject> orders = server.getState().orders(user.getUid());
        // A single order shows the pay attempt created it once and did not retry.
        assertEquals(1, orders.size());
        assertEquals("unpaid", orders.get(0).get("status").getAsString());
        assertEquals(0, UserUtils.getVipLevel(context));
    }
}
