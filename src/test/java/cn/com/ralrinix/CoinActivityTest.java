/*
 * Drives the points screens against the test server from ServerTestSupport. Each test seeds a user
 * on the server, stores a signed-in user locally through UserUtils, builds the activity with
 * Robolectric, and polls the views with waitFor until the asynchronous answers arrive. The
 * exchange test takes one user through three server states: no profile, a full profile, and a
 * running subscription. It signs in again after each change, because a new screen reads the stored
 * user rather than the server. Helpers find a good's exchange button by the name shown in its row,
 * and pump the main looper when there is no visible change to wait for.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Points: the user's points and the server's point rules. */
@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest extends ServerTestSupport {

    @Test
    public void showsPointsAndRules() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        // Points are set on the server record before the screen opens, so its first load should
        // read 120.
        server.user(uid).points = 120;
        UserInfo stored = signedInUser(uid);
        // The user is saved before setup() because the activity is created during setup and reads
        // the stored user then.
        UserUtils.saveLoginUser(context, stored);

        CoinActivity screen = Robolectric.buildActivity(CoinActivity.class).setup().get();
        TextView points = screen.findViewById(R.id.my_coin_available_number);
        // The load is asynchronous, so the text is polled and compared as the string "120" rather
        // than read once.
        waitFor(() -> "120".equals(points.getText().toString()));
        ListView list = screen.findViewById(R.id.my_coin_listview);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the headers out and gives the five rules alone.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 5);
    }

    @Test
    public void signedOutWhileAwayTheScreenOpensLoginOnReturn() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        UserUtils.saveLoginUser(context, signedInUser(uid));
        ActivityController<CoinActivity> coins =
                Robolectric.buildActivity(CoinActivity.class).setup();
        // Pausing and stopping first means the sign-out below happens while the screen is hidden.
        coins.pause().stop();
        UserUtils.saveLoginUser(context, null);
        // Restart, start and resume replay the return to the screen; the asserts expect it to
        // notice the missing user, finish, and start LoginActivity.
        coins.restart().start().resume();
        assertEquals(true, coins.get().isFinishing());
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(coins.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in uid with the user as the server describes it (member profile state included). */
    private void signInFromServer(String uid) throws Exception {
        String token = server.signIn(uid);
        // The profile is fetched through the real UserApiManager, so the stored user carries the
        // server's member fields such as realname and sex.
        UserInfo user = await(cb -> cn.com.ralrinix.request.UserApiManager.getInstance(context).getUserInfo(uid, token, cb));
        user.setUid(uid);
        user.setToken(token);
        // Uid, token and the logged-in flag are set on the fetched user before saving it, so
        // screens treat it as signed in with this token.
        user.setLogined(true);
        UserUtils.saveLoginUser(context, user);
    }

    /** The exchange button of the good named name in the exchange list. */
    private static android.view.View exchangeButton(ListView list, String name) {
        // The loop starts past the header rows, and the adapter's count includes them, so every
        // data row is visited once.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row is matched by the text of its item_coin_good_time view, which holds the good's
            // name.
            if (name.equals(((TextView) row.findViewById(R.id.item_coin_good_time)).getText().toString())) {
                return row.findViewById(R.id.item_coin_good_exchange_btn);
            }
        }
        // A missing good fails the test with the name that was looked for.
        throw new AssertionError("no good " + name);
    }

    @Test
    public void exchangeGoodsAsPointsAllowOnlyWithCompleteProfile() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        server.user(uid).points = 400;
        signInFromServer(uid);
        NewCoinActivity first = Robolectric.buildActivity(NewCoinActivity.class).setup().get();
        ListView list = first.findViewById(R.id.my_coin_listview);
        // This is the list adapter's own count, with any header rows included, unlike the wrapped
        // count in the first test.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // Without the member profile the exchange asks for it first.
        exchangeButton(list, "电子刊一期").performClick();
        // With no member profile, the click opens VipInfoActivity instead of asking to confirm the
        // exchange.
        assertEquals(cn.com.ralrinix.vip.VipInfoActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Realname, sex and telephone are filled in on the server, then signInFromServer stores
        // them. A fresh activity is built because the first one holds the old user.
        server.user(uid).profile.put("realname", "王小明");
        server.user(uid).profile.put("sex", "1");
        server.user(uid).profile.put("telephone", "13912345678");
        signInFromServer(uid);
        NewCoinActivity shop = Robolectric.buildActivity(NewCoinActivity.class).setup().get();
        TextView balance = shop.findViewById(R.id.my_coin_number);
        ListView goods = shop.findViewById(R.id.my_coin_listview);
        waitFor(() -> "400".equals(balance.getText().toString()) && goods.getAdapter().getCount() == 7);
        exchangeButton(goods, "电子刊一期").performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text is msg_if_exchange formatted with "300" and the good's name, so this
        // good costs 300 of the 400 points.
        assertEquals(shop.getString(R.string.msg_if_exchange, "300", "电子刊一期"),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Success shows as the toast plus the button's text turning to has_exchanged; both the
        // phone and the server should then hold 400 − 300 = 100.
        waitFor(() -> "兑换成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && shop_exchanged(goods, "电子刊一期", shop));
        assertEquals("100", balance.getText().toString());
        assertEquals(100, server.user(uid).points);

        // 800 points are more than the 100 left: refused on the phone, nothing reaches the server.
        exchangeButton(goods, "电子刊三期").performClick();
        android.app.AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.msg_your_coin_is_not_enough),
                org.robolectric.Shadows.shadowOf(refused).getMessage().toString());
        refused.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // No screen change follows a refusal, so the looper is pumped for a while to let any stray
        // request run before the server is checked.
        shadowIdle();
        assertEquals(100, server.user(uid).points);
        // Only the earlier exchange is on record, so the refused one made no order.
        assertEquals(1, server.getState().orders(uid).size());

        // A running subscription blocks exchanges until it is due.
        server.user(uid).points = 400;
        // The due time is in epoch seconds: now plus 30 × 86400 = 2,592,000 seconds, which is 30
        // days ahead.
        server.setMember(uid, 1, System.currentTimeMillis() / 1000 + 30 * 86400L);
        signInFromServer(uid);
        NewCoinActivity member = Robolectric.buildActivity(NewCoinActivity.class).setup().get();
        ListView memberGoods = member.findViewById(R.id.my_coin_listview);
        waitFor(() -> memberGoods.getAdapter().getCount() == 7);
        exchangeButton(memberGoods, "音频课一节").performClick();
        assertEquals(member.getString(R.string.msg_subscription_not_due),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The count is still one, so the blocked exchange sent no order.
        assertEquals(1, server.getState().orders(uid).size());
    }

    /**
     * True once the good's exchange button reads has_exchanged.
     */
    private static boolean shop_exchanged(ListView list, String name, NewCoinActivity shop) {
        return shop.getString(R.string.has_exchanged).equals(((TextView) exchangeButton(list, name)).getText().toString());
    }

    private static void shadowIdle() throws InterruptedException {
        // Twenty-five rounds of idle plus a 20 ms sleep give about half a second for background
        // answers to be posted and run.
        for (int i = 0; i < 25; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void coinNoticeLaunchesShipThenConfirmsAddressAndOpensShop() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        server.user(uid).nickname = "小明";
        signInFromServer(uid);
        MyCoinUseNoticeActivity notice = Robolectric.buildActivity(MyCoinUseNoticeActivity.class).setup().get();
        // The greeting embeds the nickname that was set on the server.
        assertEquals("欢迎你，小明", ((TextView) notice.findViewById(R.id.my_coin_notice_user_name)).getText().toString());
        notice.findViewById(R.id.my_coin_notice_ok).performClick();
        // Advancing the main looper's clock by two seconds runs delayed posted work, so the
        // confirm dialog exists before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("13912345678",
                ((TextView) confirm.findViewById(R.id.confirm_email_window_address)).getText().toString());
        // Going to the shop should start NewCoinActivity and finish the notice screen.
        confirm.findViewById(R.id.confirm_email_window_goto_shop).performClick();
        assertEquals(NewCoinActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, notice.isFinishing());
    }
}
