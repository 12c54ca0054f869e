package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.com.obrafen.request.ServerTestSupport;

/** Followed topics: following a topic puts its articles in the feed; unfollowing takes them out. */
@RunWith(RobolectricTestRunner.class)
public class CustomPageActivityTest extends ServerTestSupport {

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
        return shownTexts(root);
    }

    @Test
    public void followedTopicFillsTheFeedAndUnfollowEmptiesIt() throws Exception {
        signInNewUser("13800003333");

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
