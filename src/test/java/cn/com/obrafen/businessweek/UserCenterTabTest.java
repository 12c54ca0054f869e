/*
 * Tests the user-centre tab inside MainActivity against the test server, using the server, context
 * and waitForClock that ServerTestSupport supplies. Logged out, the login button shows and opens
 * LoginActivity. Logged in, the test creates a user, a membership and a message on the server and
 * saves the user locally. It then expects the tab to load the nickname, the membership end time
 * and an unread badge. Opening the messages marks them as seen, so a later start counts only newer
 * messages. A third test recreates the activity and checks that the logged-out state survives. The
 * message style lives in static settings, so it is reset after each test.
 */
package cn.com.obrafen.businessweek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;
import org.robolectric.android.controller.ActivityController;

/** The user-centre tab inside MainActivity, logged out and logged in against the server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest extends ServerTestSupport {

    @org.junit.After
    public void resetMessageStyle() {
        // settings is static application state shared across tests; without this reset, the count
        // style set by the logged-in test would leak into later tests.
        cn.com.drararel.SlateApplication.settings.setMessageStyle(0);
    }

    private MainActivity startMain() {
        // Consent is recorded before every build, and each call returns a new MainActivity; the
        // badge test relies on that for its second, independent check.
        UserUtils.setPrivacyAgreed(context);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loggedOutShowsLoginEntryWhichOpensLogin() throws Exception {
        MainActivity main = startMain();
        View login = main.findViewById(R.id.user_center_btn_login);
        // The tab fills in only after a server round trip, so the test polls on the clock instead
        // of asserting right after setup.
        waitForClock(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.user_center_info_user_name).getVisibility());
        assertEquals("开通会员", ((TextView) main.findViewById(R.id.user_center_text_vip)).getText().toString());
        login.performClick();
        // No clock advance is needed, because the click starts the next activity synchronously.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.com.ralrinix.LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInShowsServerNameMembershipAndMessageBadge() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        server.user(uid).nickname = "小明";
        // The end time is in epoch seconds, 30 days ahead: for example, a current time of
        // 1,000,000 s gives 1,000,000 + 2,592,000 = 3,592,000.
        long end = System.currentTimeMillis() / 1000 + 30 * 86400L;
        server.setMember(uid, 1, end);
        server.addMessage(uid, 3, null);
        UserInfo stored = signedInUser(uid);
        // Saving the user locally makes the next MainActivity start already logged in, without
        // going through LoginActivity.
        UserUtils.saveLoginUser(context, stored);

        cn.com.drararel.SlateApplication.settings.setMessageStyle(1); // the badge shows the count
        MainActivity main = startMain();
        TextView name = main.findViewById(R.id.user_center_info_user_name);
        // The name shown must be the nickname set on the server, which proves the tab fetched the
        // user rather than only reading local data.
        waitForClock(() -> "小明".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_center_btn_login).getVisibility());
        TextView endText = main.findViewById(R.id.user_center_text_vip_endtime);
        waitForClock(() -> endText.getText().length() > 0);
        assertEquals(main.getString(R.string.vip_mine),
                ((TextView) main.findViewById(R.id.user_center_text_vip)).getText().toString());
        View number = main.findViewById(R.id.user_center_message_number);
        View dot = main.findViewById(R.id.user_center_message_dot);
        // Either badge is accepted here, so the wait does not depend on which one the style shows.
        waitForClock(() -> number.getVisibility() == View.VISIBLE || dot.getVisibility() == View.VISIBLE);

        // The badge opens the messages; once seen, the next check finds nothing new.
        (number.getVisibility() == View.VISIBLE ? number : dot).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.com.ralrinix.MessageActivity.class.getName(), open.getComponent().getClassName());
        cn.com.ralrinix.MessageActivity messages =
                Robolectric.buildActivity(cn.com.ralrinix.MessageActivity.class, open).setup().get();
        android.widget.ListView list = messages.findViewById(cn.com.ralrinix.R.id.message_list_view);
        // Only the single message added so far is listed; building this activity is what marks it
        // as seen.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // This second message arrives after the first was seen, so the fresh MainActivity's badge
        // should read 1, not 2.
        server.addMessage(uid, 3, null);
        MainActivity again = startMain();
        TextView againNumber = again.findViewById(R.id.user_center_message_number);
        waitForClock(() -> againNumber.getVisibility() == View.VISIBLE);
        assertEquals("only the unseen message counts", "1", againNumber.getText().toString());
    }

    @Test
    public void userCentreSurvivesTheScreenBeingRecreated() throws Exception {
        UserUtils.setPrivacyAgreed(context);
        // setup runs create, start and resume, so the tab is built once before recreate tears it
        // down and restores it.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // A rotation: the framework rebuilds the user-centre fragment from its saved state.
        MainActivity main = controller.recreate().get();
        // Views are looked up on the recreated instance, because those of the first instance are
        // no longer on screen.
        View login = main.findViewById(R.id.user_center_btn_login);
        waitForClock(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.user_center_info_user_name).getVisibility());
    }
}
