/*
 * Covers three cases of MyVipActivity. In the first, a user made a member only on the server logs
 * in through LoginActivity's form, and the page is opened once the saved login user carries the
 * server's end time. In the second, a membership that ended a day ago shows an expiry line with
 * date and minute and hides the upgrade view, even though the stored user still says level 1. In
 * the third, the page opened with nobody signed in starts LoginActivity.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My membership: what the server says about the signed-in user, and the expiry rule of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyVipActivityTest extends VipTestSupport {

    @Test
    public void aMemberSetOnTheServerSeesTheEndDateAfterLogin() throws Exception {
        // The user exists only on the server with no device login, so the membership can reach the
        // device only through the login request.
        String uid = server.addUser("0086", PHONE, "pass1234");
        long end = System.currentTimeMillis() / 1000 + 30 * 86400L;
        server.setMember(uid, 1, end);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText("pass1234");
        login.findViewById(R.id.login_submit).performClick();
        // Polling on the end time rather than just a non-null user waits until the saved login
        // carries the membership.
        waitUntil("the login takes the membership", () -> {
            UserInfo u = UserUtils.getLoginUser(context);
            return u != null && u.getEndTime() == end;
        });
        assertEquals(1, UserUtils.getVipLevel(context));

        MyVipActivity mine = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        View upgrade = mine.findViewById(R.id.vip_mine_up);
        // The upgrade view turning visible marks the arrival of the held level; the end text is
        // compared only after that.
        waitUntil("the held level arrives", () -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals(DateUtil.formatChineseDate(end) + "到期",
                ((TextView) mine.findViewById(R.id.vip_card_endtime)).getText().toString());
    }

    @Test
    public void aMembershipThatRanOutShowsItsExpiryAndNoUpgrade() throws Exception {
        UserInfo user = signIn();
        // One day before now, in seconds, so the membership has already run out.
        long end = System.currentTimeMillis() / 1000 - 86400L;
        server.setMember(user.getUid(), 1, end);
        // The device still holds the level of an earlier login; only the end time counts.
        user.setLevel(1);
        user.setVip("1");
        user.setEndTime(end);
        UserUtils.saveLoginUser(context, user);

        MyVipActivity mine = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        TextView endText = mine.findViewById(R.id.vip_card_endtime);
        // The expired format differs from the member one: DateUtil.format2 takes milliseconds,
        // hence end * 1000, and its pattern includes hours and minutes.
        assertEquals("过期时间：" + DateUtil.format2(end * 1000, "yyyy-MM-dd HH:mm"), endText.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.vip_mine_up).getVisibility());
        // getVipLevel reports below 1 although level 1 and vip "1" are stored, because the stored
        // end time is in the past.
        assertTrue(UserUtils.getVipLevel(context) < 1);
    }

    @Test
    public void openedSignedOutItAsksForTheLoginInsteadOfCrashing() throws Exception {
        MyVipActivity mine = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // Waiting for the app's threads lets any request the page started finish inside this test,
        // so an error it throws surfaces here.
        awaitAppThreads();
    }
}
