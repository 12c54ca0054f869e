package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.widget.ArticleDetailItem;

/** Reading history: an article read in the article screen is listed for the signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryActivityTest extends ServerTestSupport {

    /** PayManager keeps the first test's application context in a static: start with a new one. */
    @org.junit.Before
    public void freshPayManager() throws Exception {
        java.lang.reflect.Field instance = cn.com.obrafen.pay.manager.PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String signIn() {
        return signInNewUser("13800002222");
    }

    /** Reads the article in the article screen (paged away and back) until the server has it in the history; opens the history. */
    private ReadingHistoryActivity read(String uid, int id, String tag) throws Exception {
        ArticleItem opened = new ArticleItem();
        opened.setArticleId(id);
        opened.setTagName(tag);
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(ArticleActivity.KEY_ARTICLE, opened);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        View root = article.getWindow().getDecorView();
        final ViewPager[] pager = new ViewPager[1];
        waitUntil("column's pages", () -> (pager[0] = article.findViewById(R.id.default_article_viewpager)) != null
                && pager[0].getAdapter() != null && pager[0].getAdapter().getCount() > 1
                && find(root, ArticleDetailItem.class) != null);
        // Pages are built lazily when shown; the history records an article selected again
        // after its page was built: swipe to a neighbouring article and back.
        int first = pager[0].getCurrentItem();
        pager[0].setCurrentItem(first + 1 < pager[0].getAdapter().getCount() ? first + 1 : first - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pager[0].setCurrentItem(first);
        waitUntil("history recorded", () -> server.user(uid).readHistory.toString().contains("\"articleid\":\"" + id + "\""));
        return Robolectric.buildActivity(ReadingHistoryActivity.class).setup().get();
    }

    @Test
    public void articlePagedToIsListedInTheHistory() throws Exception {
        View list = read(signIn(), 1001, "cat_15").getWindow().getDecorView();
        waitUntil("history listed", () -> shownTexts(list).contains("全球供应链进入重塑期"));
    }

    @Test
    public void aVideoArticleReadOpensItsVideoFromTheHistory() throws Exception {
        ReadingHistoryActivity history = read(signIn(), 1014, "cat_13");
        androidx.recyclerview.widget.RecyclerView list = find(history.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        waitUntil("history listed", () -> shownTexts(list).contains("航空公司如何走出亏损"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains("航空公司如何走出亏损")) list.getChildAt(i).performClick();
        }
        Intent video = shadowOf(history).getNextStartedActivity();
        assertEquals(cn.com.obrafen.OnlineVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/media/video/1014.mp4", video.getStringExtra("vpath"));
    }
}
