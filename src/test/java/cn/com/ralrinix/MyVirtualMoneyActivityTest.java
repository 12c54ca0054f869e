package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;

/** Virtual money: the balance from the server, the charge options, and the way to pay; logged out, the login. */
@RunWith(RobolectricTestRunner.class)
public class MyVirtualMoneyActivityTest extends ServerTestSupport {

    @Test
    public void balanceAndChargeOptionsLeadToThePayScreen() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        UserInfo stored = new UserInfo();
        stored.setUid(uid);
        stored.setToken(server.signIn(uid));
        stored.setLogined(true);
        UserUtils.saveLoginUser(context, stored);

        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.virtual_balance_tv);
        AccountScreensTest.waitFor(() -> "0".equals(balance.getText().toString()));

        screen.findViewById(R.id.charge_btn).performClick();
        Dialog charge = ShadowDialog.getLatestDialog();
        RecyclerView goods = charge.findViewById(R.id.charge_pro_rv);
        AccountScreensTest.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        charge.findViewById(R.id.charge_pay_btn).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.com.ralrinix.vip.VipProductPayActivity", pay.getComponent().getClassName());
        assertEquals("mag_single", pay.getStringExtra("pay_pid"));
        assertTrue(!charge.isShowing());
    }

    @Test
    public void loggedOutOpensLogin() {
        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
