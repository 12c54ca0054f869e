package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;

/** Followed topics: following a topic puts its articles in the feed; unfollowing takes them out. */
@RunWith(RobolectricTestRunner.class)
public class CustomPageActivityTest extends ServerTestSupport {


    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static List<String> shown(View root) {
        List<String> out = new ArrayList<String>();
        texts(root, out);
        return out;
    }

    /** The grid cell of the topic named name (null while not shown). */
    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (name.contentEquals(((TextView) c.findViewById(R.id.title_tv)).getText())) return c;
        }
        return null;
    }

    private static String followText(ConfigCustomPageActivity config) {
        return ((TextView) config.findViewById(R.id.now_config_num_tv)).getText().toString();
    }

    /** Opens the followed-topics feed and returns the texts it shows once loaded. */
    private List<String> feed() throws Exception {
        CustomPageActivity page = Robolectric.buildActivity(CustomPageActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        waitUntil("feed loaded", () -> !page.findViewById(R.id.loading_activity).isShown());
        return shown(root);
    }

    @Test
    public void followedTopicFillsTheFeedAndUnfollowEmptiesIt() throws Exception {
        String uid = server.addUser("0086", "13800003333", "pass1234");
        UserInfo user = signedInUser(uid);
        UserUtils.saveLoginUser(context, user);

        ConfigCustomPageActivity config = Robolectric.buildActivity(ConfigCustomPageActivity.class).setup().get();
        RecyclerView grid = config.findViewById(R.id.rv);
        waitUntil("topics listed", () -> cell(grid, "公司") != null);
        assertEquals("现在您已关注0个主题", followText(config));
        cell(grid, "公司").performClick();
        waitUntil("followed", () -> "现在您已关注1个主题".equals(followText(config)));
        assertEquals("已关注", ((TextView) cell(grid, "公司").findViewById(R.id.follow_tv)).getText().toString());

        // Titles may carry a prefix icon, so the shown texts are searched as one string.
        String followed = String.valueOf(feed());
        assertTrue(followed, followed.contains("一家百年药企的数字化转型"));
        assertFalse(followed, followed.contains("全球供应链进入重塑期"));

        cell(grid, "公司").performClick();
        waitUntil("unfollowed", () -> "现在您已关注0个主题".equals(followText(config)));
        assertFalse(String.valueOf(feed()).contains("一家百年药企的数字化转型"));
    }
}
