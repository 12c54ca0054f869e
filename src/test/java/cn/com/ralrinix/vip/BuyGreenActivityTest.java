/*
 * Drives BuyGreenActivity twice under Robolectric: first with nobody signed in, then after
 * signIn() from VipTestSupport. This checks the gates in the order the screen meets them. The
 * price text is polled with waitUntil because the product arrives from the server held by the
 * support class. Without a login, a click opens LoginActivity even with the checkbox ticked. Once
 * signed in, a click without the checkbox only raises a toast, and with it the pay intent carries
 * the VipGood whose price the pay page shows.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Buying the Green weekly: its product from the server's shop, the agreement and login gates, the pay page at list price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyGreenActivityTest extends VipTestSupport {

    @Test
    public void theGreenProductGoesToThePayPageAtItsListPrice() throws Exception {
        BuyGreenActivity anonymous = Robolectric.buildActivity(BuyGreenActivity.class, new Intent()).setup().get();
        TextView anonymousPrice = anonymous.findViewById(R.id.buy_magzine_tv);
        // The wait comes before any click so the button acts on a loaded product rather than an
        // empty screen.
        waitUntil("the product arrives", () -> anonymousPrice.getText().toString().startsWith("立即订阅"));
        ((CheckBox) anonymous.findViewById(R.id.login_checkbox)).setChecked(true);
        anonymous.findViewById(R.id.buy_magzine).performClick();
        assertEquals("nobody is signed in", LoginActivity.class.getName(),
                shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = signIn();
        // A new activity is built after signIn so it reads the signed-in user during setup; the
        // anonymous page keeps its earlier state.
        BuyGreenActivity green = Robolectric.buildActivity(BuyGreenActivity.class, new Intent()).setup().get();
        TextView price = green.findViewById(R.id.buy_magzine_tv);
        waitUntil("the product arrives", () -> price.getText().toString().startsWith("立即订阅"));
        assertEquals("立即订阅 ￥ 68.00/年", price.getText().toString());
        green.findViewById(R.id.buy_magzine).performClick();
        assertEquals("购买需要同意用户协议和隐私声明", ShadowToast.getTextOfLatestToast());
        // A null next activity shows the agreement check stops the click before anything is
        // started.
        assertNull(shadowOf(green).getNextStartedActivity());

        ((CheckBox) green.findViewById(R.id.login_checkbox)).setChecked(true);
        green.findViewById(R.id.buy_magzine).performClick();
        Intent pay = shadowOf(green).getNextStartedActivity();
        assertEquals(VipProductPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("app1_vip_2_m", ((VipGoodList.VipGood) pay.getSerializableExtra("product")).getGoodId());
        // Building the pay page from the very intent that was started checks that the serialized
        // product survives the extra.
        VipProductPayActivity page = Robolectric.buildActivity(VipProductPayActivity.class, pay).setup().get();
        assertEquals("￥68.00", ((TextView) page.findViewById(R.id.vip_pay_price)).getText().toString());
        // Level 0 on the server means reaching the pay page grants no membership.
        assertEquals(0, server.user(user.getUid()).memberLevelNow());
    }
}
