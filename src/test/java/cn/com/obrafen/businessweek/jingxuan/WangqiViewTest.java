/*
 * Checks that MainActivity's back-issue panel lists issues by year from the test server, and that
 * opening an issue depends on the membership end saved at login. The test registers a user, sets
 * its membership end, and logs in through login, which saves the server's user with UserUtils,
 * before building MainActivity. After the membership changes on the server it logs in again, so
 * the saved user changes before the next tap.
 */
package cn.com.obrafen.businessweek.jingxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.IssueListDetailActivity;
import cn.com.ralrinix.request.UserApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The back issues (WangqiView) that MainActivity shows for the nav bar's issue-list button. */
@RunWith(RobolectricTestRunner.class)
public class WangqiViewTest extends ServerTestSupport {


    /** Signs the user in again, as the app does, so the saved login carries the server's membership. */
    private void login() throws InterruptedException {
        // await blocks on the callback API until the login answers.
        UserInfo user = await(cb -> UserApiManager.getInstance(context).login(context, "0086", "13912345674", "pass1234", cb));
        UserUtils.saveLoginUser(context, user);
    }

    @Test
    public void backIssuesShowByYearAndOpenOnlyWhileTheMembershipLasts() throws Exception {
        String uid = server.addUser("0086", "13912345674", "pass1234");
        // now is in seconds, so 86400 is one day.
        long now = System.currentTimeMillis() / 1000;
        server.setMember(uid, 1, now - 86400);
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fills the back-issue panel that the nav bar's issue-list button shows.
        main.setIssueListData();
        LinearLayout years = main.findViewById(R.id.wangqi_scroll);
        waitUntil("back issues", () -> years.getChildCount() > 0);
        // A single year: its label, then its grid.
        assertEquals(2, years.getChildCount());
        assertEquals("• 2026", ((TextView) years.getChildAt(0)).getText().toString());
        GridView issues = (GridView) years.getChildAt(1);
        assertEquals(6, issues.getAdapter().getCount());

        // A membership that ended yesterday: the membership dialog, no issue.
        issues.performItemClick(issues.getAdapter().getView(0, null, issues), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.vip_dialog_title), shadowOf(dialog).getTitle().toString());
        // No activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Within the membership the issue opens.
        server.setMember(uid, 1, now + 30 * 86400L);
        // Logging in again saves the membership that now ends 30 days on; the grid is not rebuilt.
        login();
        issues.performItemClick(issues.getAdapter().getView(0, null, issues), 0, 0);
        Intent issue = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueListDetailActivity.class.getName(), issue.getComponent().getClassName());
        // The first cell is the issue tagged issue_2026_12.
        assertEquals("issue_2026_12", ((TagInfoList.TagInfo) issue.getSerializableExtra("issue_taginfo")).getTagName());

        // Back closes the back issues.
        main.onBackPressed();
        // The panel holding the year list, two levels up, is GONE.
        assertEquals(View.GONE, ((View) years.getParent().getParent()).getVisibility());
    }
}
