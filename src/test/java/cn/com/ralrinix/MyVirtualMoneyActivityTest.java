/*
 * Tests the virtual-money screen for users signed in with signInNewUser. The balance loads from
 * the server, and the charge dialog lists one product whose pay button opens VipProductPayActivity
 * with the chosen price. The two history rows open BuyAndChargeHistoryActivity with a matching
 * title and empty text. A pay password is set using the SMS code the server recorded. A signed-out
 * start goes to login. The pay screen is built from the very intent the charge dialog started, so
 * it sees the same chosen product.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.vip.VipProductPayActivity;
import android.widget.EditText;

/** Virtual money: the balance from the server, the charge options, and the way to pay; logged out, the login. */
@RunWith(RobolectricTestRunner.class)
public class MyVirtualMoneyActivityTest extends ServerTestSupport {

    @Test
    public void balanceAndChargeOptionsLeadToThePayScreen() throws Exception {
        String uid = signInNewUser("13912345678");

        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.virtual_balance_tv);
        // A new user's balance comes back as "0".
        waitFor(() -> "0".equals(balance.getText().toString()));

        screen.findViewById(R.id.charge_btn).performClick();
        Dialog charge = ShadowDialog.getLatestDialog();
        RecyclerView goods = charge.findViewById(R.id.charge_pro_rv);
        // The adapter may be set only after the products load, so it is null-checked before its
        // count is read.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        // The one option's cell is as high as its two prices, not the whole list above 立即支付.
        waitFor(() -> goods.getChildCount() == 1);
        View cell = goods.getChildAt(0);
        // The cell must be exactly as tall as its two price views together; this fails if the cell
        // stretches to fill the list.
        assertEquals(cell.findViewById(R.id.charge_virtual_price_tv).getHeight() + cell.findViewById(R.id.charge_rmb_price_tv).getHeight(),
                cell.getHeight());
        charge.findViewById(R.id.charge_pay_btn).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.com.ralrinix.vip.VipProductPayActivity", pay.getComponent().getClassName());
        // Starting the pay screen also dismisses the charge dialog.
        assertTrue(!charge.isShowing());

        // The pay screen shows the chosen 9.90 and its pay choices; WeChat is not installed, nothing is paid.
        VipProductPayActivity page = Robolectric.buildActivity(VipProductPayActivity.class, pay).setup().get();
        assertEquals("￥9.90", ((TextView) page.findViewById(R.id.vip_pay_price)).getText().toString());
        page.findViewById(R.id.vip_pay_btn).performClick();
        // Item 0 is the first pay choice in the list; with it unavailable, the no_weixin toast
        // appears and the empty order list shows nothing was paid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(page.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getState().orders(uid).isEmpty());
    }

    @Test
    public void purchaseAndChargeHistoriesAreEmptyWithoutCoins() throws Exception {
        signInNewUser("13912345678");
        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        // Each pair of expected title and empty text lines up with the row id at the same index in
        // rows.
        String[][] expected = {{"购买记录", "暂无购买记录"}, {"充值记录", "暂无充值记录"}};
        int[] rows = {R.id.buy_history_rl, R.id.charge_history_rl};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(BuyAndChargeHistoryActivity.class.getName(), open.getComponent().getClassName());
            BuyAndChargeHistoryActivity history = Robolectric.buildActivity(BuyAndChargeHistoryActivity.class, open).setup().get();
            assertEquals(expected[i][0], ((TextView) history.findViewById(R.id.title_tv)).getText().toString());
            TextView empty = history.findViewById(R.id.no_data);
            // The nomore view turning visible marks the end of the load, so only then is the empty
            // text checked.
            waitFor(() -> history.findViewById(R.id.my_book_nomore).getVisibility() == android.view.View.VISIBLE);
            assertEquals(expected[i][1], empty.getText().toString());
        }
    }

    @Test
    public void afterThePayPasswordIsSetANewCodeCanBeAsked() throws Exception {
        String uid = signInNewUser("13912345678");
        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        // The account has loaded (the balance reads "0" before it too).
        awaitAppThreads();
        screen.findViewById(R.id.safe_verify_tv).performClick();
        Dialog safe = ShadowDialog.getLatestDialog();
        safe.findViewById(R.id.get_verify_code_tv).performClick();
        // The test polls until the server has recorded an SMS code for this number, then types
        // that code into the dialog.
        waitFor(() -> server.lastSmsCode("0086", "13912345678") != null);
        ((EditText) safe.findViewById(R.id.verify_code_et)).setText(server.lastSmsCode("0086", "13912345678"));
        ((EditText) safe.findViewById(R.id.safe_password_et)).setText("123456");
        safe.findViewById(R.id.save_btn).performClick();
        waitFor(() -> "支付密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now stores the new pay password.
        assertEquals("123456", server.user(uid).payPassword);

        // Changing it again at once: the new dialog sends a new code.
        screen.findViewById(R.id.safe_verify_tv).performClick();
        // A fresh dialog from the same row must be able to request a code again straight after
        // saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.get_verify_code_tv).performClick();
        waitFor(() -> server.lastSmsCode("0086", "13912345678") != null);
    }

    @Test
    public void loggedOutOpensLogin() {
        // With no stored user, the screen finishes at once and starts LoginActivity.
        MyVirtualMoneyActivity screen = Robolectric.buildActivity(MyVirtualMoneyActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
