/*
 * Drives the column chooser against the test server. openChooser() starts MainActivity, waits for
 * the shared AppValue.defaultColumnList to fill, then opens SelectColumnActivity. It also keeps
 * the main activity in a field that homeBar() reads, so homeBar() works only after openChooser()
 * has run. row() finds a laid-out list row by its text, and read() fetches a server URL directly,
 * which lets a test compare the subscription order before and after saving.
 */
package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.index.IndexView;

/**
 * Choosing columns: without a login "save" asks for one; signed in, the choice is sent to the
 * server and the home bar follows it; a column with children opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectColumnActivityTest extends ServerTestSupport {


    /**
     * Set by openChooser(); homeBar() reads the column bar from this activity's window.
     */
    private MainActivity main;

    /** Starts the app so that its column tree comes from the server, then opens the chooser. */
    private SelectColumnActivity openChooser() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The column tree is static shared state loaded by MainActivity, and the chooser is opened
        // only after it holds at least one column.
        waitUntil("column tree loaded", () -> AppValue.defaultColumnList != null && !AppValue.defaultColumnList.getList().isEmpty());
        return Robolectric.buildActivity(SelectColumnActivity.class).setup().get();
    }

    /** The shown row of the list whose text view id reads name. */
    private static View row(ListView list, int id, String name) throws Exception {
        // Waits for at least one laid-out row, then searches only rows already laid out, so a row
        // scrolled off screen, or a name that no shown row carries, gives null.
        waitUntil("rows laid out", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.contentEquals(((TextView) v.findViewById(id)).getText())) return v;
        }
        return null;
    }

    /** Texts of the home column bar (the index's scrolling tab row). */
    private String homeBar() {
        // Builds one string of tab texts, each followed by '|'. It skips ViewPager children and
        // takes the first HorizontalScrollView under each other child, whose first child holds the
        // tabs. For tabs 要闻 and 公司 it gives "要闻|公司|", so contains("公司|") asks for a tab whose text
        // ends in that name.
        StringBuilder out = new StringBuilder();
        ViewGroup index = findShown(main.getWindow().getDecorView(), IndexView.class);
        for (int i = 0; i < index.getChildCount(); i++) {
            if (index.getChildAt(i) instanceof ViewPager) continue;
            HorizontalScrollView bar = find(index.getChildAt(i), HorizontalScrollView.class);
            ViewGroup tabs = bar == null ? null : (ViewGroup) bar.getChildAt(0);
            for (int t = 0; tabs != null && t < tabs.getChildCount(); t++) out.append(((TextView) tabs.getChildAt(t)).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void saveWithoutLoginOpensLogin() throws Exception {
        SelectColumnActivity chooser = openChooser();
        // With no saved user, the save press starts another activity and the chooser stays open;
        // which activity starts is not checked here.
        chooser.findViewById(R.id.select_column_sure).performClick();
        assertNotNull(shadowOf(chooser).getNextStartedActivity());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void unsubscribedColumnIsSentToTheServer() throws Exception {
        // Creates the user on the server and saves it as the signed-in user, then queries the
        // subscription order over HTTP with that uid and token; at the start the order holds
        // cat_13.
        String uid = server.addUser("0086", "13800001111", "pass1234");
        UserInfo user = signedInUser(uid);
        UserUtils.saveLoginUser(context, user);
        String order = base() + "/api/subscribe/order?uid=" + uid + "&token=" + user.getToken();
        assertTrue(read(order).contains("cat_13"));

        SelectColumnActivity chooser = openChooser();
        // Waiting for the column to appear in the home bar first means its later absence comes
        // from the saved choice, not from a bar that has not loaded yet.
        waitUntil("home bar shows 公司", () -> homeBar().contains("公司|"));
        ListView list = chooser.findViewById(R.id.select_column_list);
        View companies = row(list, R.id.select_column_item_name, "公司");
        assertNotNull("column names listed", companies);
        companies.findViewById(R.id.select_column_item_select).performClick();
        chooser.findViewById(R.id.select_column_sure).performClick();
        // Polls until the chooser finishes, then expects RESULT_OK and a server order that has
        // dropped cat_13 and holds cat_15.
        waitUntil("saved", chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String after = read(order);
        assertFalse(after, after.contains("cat_13"));
        assertTrue(after, after.contains("cat_15"));
        // The home column bar follows the saved choice.
        assertFalse(homeBar(), homeBar().contains("公司|"));
        assertTrue(homeBar(), homeBar().contains("要闻|"));
    }

    @Test
    public void columnWithChildrenOpensItsChildColumns() throws Exception {
        SelectColumnActivity chooser = openChooser();
        row(chooser.findViewById(R.id.select_column_list), R.id.select_column_item_name, "财经").performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SelectChildColumnActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is reused, so the child screen gets the same extras the chooser put
        // in it.
        SelectChildColumnActivity child = Robolectric.buildActivity(SelectChildColumnActivity.class, started).setup().get();
        ViewPager pager = child.findViewById(R.id.select_child_column_pager);
        waitUntil("parent page shown", () -> pager.getChildCount() > 0);
        assertEquals("财经", ((TextView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.select_child_column_pager_item_name)).getText().toString());
        ListView list = child.findViewById(R.id.select_child_column_list);
        assertNotNull(row(list, R.id.select_child_column_item_name, "宏观"));
        assertNotNull(row(list, R.id.select_child_column_item_name, "金融"));
    }

    private String base() {
        return server.getBaseUrl();
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream; a failed request throws and
     * fails the test.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
