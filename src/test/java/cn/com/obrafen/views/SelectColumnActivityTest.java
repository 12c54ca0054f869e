package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/** Choosing columns: without a login "save" asks for one; signed in, the choice is sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SelectColumnActivityTest extends ServerTestSupport {


    /** Starts the app so that its column tree comes from the server, then opens the chooser. */
    private SelectColumnActivity openChooser() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("column tree loaded", () -> AppValue.defaultColumnList != null && !AppValue.defaultColumnList.getList().isEmpty());
        return Robolectric.buildActivity(SelectColumnActivity.class).setup().get();
    }

    /** The row of the column named name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) v.findViewById(R.id.select_column_item_name)).getText())) return v;
        }
        return null;
    }

    @Test
    public void saveWithoutLoginOpensLogin() throws Exception {
        SelectColumnActivity chooser = openChooser();
        chooser.findViewById(R.id.select_column_sure).performClick();
        assertNotNull(shadowOf(chooser).getNextStartedActivity());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void unsubscribedColumnIsSentToTheServer() throws Exception {
        String uid = server.addUser("0086", "13800001111", "pass1234");
        UserInfo user = signedInUser(uid);
        UserUtils.saveLoginUser(context, user);
        String order = base() + "/api/subscribe/order?uid=" + uid + "&token=" + user.getToken();
        assertTrue(read(order).contains("cat_13"));

        SelectColumnActivity chooser = openChooser();
        ListView list = chooser.findViewById(R.id.select_column_list);
        View companies = row(list, "公司");
        assertNotNull("column names listed", companies);
        companies.findViewById(R.id.select_column_item_select).performClick();
        chooser.findViewById(R.id.select_column_sure).performClick();
        waitUntil("saved", chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String after = read(order);
        assertFalse(after, after.contains("cat_13"));
        assertTrue(after, after.contains("cat_15"));
    }

    private String base() {
        return server.getBaseUrl();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
