/*
 * Robolectric tests open the Pursuits slate (slate 5) against the test server and check what it
 * renders. Most tests flatten a view's texts with shown and wait with waitForClock until the
 * asynchronously loaded text appears before asserting. The floating-ad test runs the whole
 * MainActivity instead. It resets the application's ad list, waits until both ad packages are
 * unpacked into the cache, then delivers slate intents and counts the PursuitsFloatAdvView
 * children of the content root. The tall screen qualifier lets the list lay out every row, so text
 * far down the list is present to be found.
 */
package cn.com.obrafen.businessweek.pursuits;

import static cn.com.obrafen.businessweek.green.GreenTapViewTest.findText;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.openSlate;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.pursuits.view.PursuitGalleryCircularViewPager;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.drararel.util.UserUtils;

/** The Pursuits tab (from_slate 5): marquee, header carousel with its text block and dots, the columns, and the floating ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PursuitsTabViewTest extends ServerTestSupport {

    /**
     * Joins with "|" so that one contains check can match a single text anywhere under the view,
     * while a failing assertion still prints every text found.
     */
    private static String shown(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, out);
        return String.join("|", out);
    }

    @Test
    public void showsTheMarquee() throws Exception {
        View tab = openSlate(context, 5);
        assertTrue(tab instanceof PursuitsTabView);
        // The marquee comes from the server, so the test waits for one headline before asserting
        // on another that must arrive in the same load.
        waitForClock(() -> shown(tab).contains("本周生活方式精选"));
        assertTrue(shown(tab), shown(tab).contains("智能家居新品速览"));
    }

    @Test
    public void columnsShowTheirArticlesAndMoreOpensTheColumnList() throws Exception {
        View tab = openSlate(context, 5);
        ListView list = tab.findViewById(R.id.pursuits_listview);
        // Both columns (the tall screen lays out every row) with their articles.
        waitForClock(() -> shown(list).contains("健康睡眠的新科技") && shown(list).contains("量子计算离产业还有多远"));
        assertTrue(shown(list), shown(list).contains("一座智能家居样板间"));

        // The "more" tile of the first column.
        ((View) findText(list, "更多").getParent()).performClick();
        // Robolectric records a started activity instead of launching it, so the Intent from the
        // "more" click is read back here and checked.
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(PursuitsColumnListActivity.class.getName(), next.getComponent().getClassName());
        // The column's ArticleItem travels as the serializable extra "GreenColumnArticle"; its
        // category id shows the click came from the first column.
        assertEquals("cat_intelligent_living", ((ArticleItem) next.getSerializableExtra("GreenColumnArticle")).getCat_id());
        // Building the column screen from that same Intent checks that the extra alone is enough
        // for it to load its article list.
        PursuitsColumnListActivity column = Robolectric.buildActivity(PursuitsColumnListActivity.class, next).setup().get();
        waitForClock(() -> shown(column.findViewById(R.id.green_column_ll)).contains("周末露营的科技清单"));
    }

    /** The floating ads shown over the screen (each adds one PursuitsFloatAdvView to the content). */
    private static List<PursuitsFloatAdvView> floatAds(Activity main) {
        List<PursuitsFloatAdvView> out = new ArrayList<PursuitsFloatAdvView>();
        // Only direct children of android.R.id.content are scanned, so an ad view nested deeper
        // would not be counted.
        ViewGroup root = main.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PursuitsFloatAdvView) out.add((PursuitsFloatAdvView) root.getChildAt(i));
        }
        return out;
    }

    @Test
    public void floatingAdOnScheduleShowsOnceAfterThePreDownload() throws Exception {
        // advList is a static of the application and survives between tests in one process;
        // nulling it makes this start-up use the ad list the server sends.
        CommonApplication.advList = null;
        // The agreement is recorded before the activity is set up, so the start-up run by setup
        // already sees it.
        UserUtils.setPrivacyAgreed(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The start-up's ad list has two floating ads: 14 (starts in 2051) first, then 23. Both
        // packages are downloaded ahead and unpacked.
        String ad14 = server.getBaseUrl() + "/media/adv/14.zip", ad23 = server.getBaseUrl() + "/media/adv/23.zip";
        // Waiting until both packages are unpacked takes download timing out of the checks that
        // follow. Ad 14 is waited for too, although it must not be shown.
        waitForClock(() -> CacheFileUtils.findHtmlFile(ad14) != null && CacheFileUtils.findHtmlFile(ad23) != null);
        // Downloading alone shows nothing; an ad view may appear only once the Pursuits slate is
        // opened.
        assertTrue(floatAds(main).isEmpty());

        // The same Intent is sent again later to reopen Pursuits.
        Intent pursuits = new Intent(MainActivity.ACTION_SHOW_SLATE).putExtra("from_slate", 5);
        // newIntent delivers the slate request to the already running MainActivity rather than
        // building a new one.
        controller.newIntent(pursuits);
        // Shown over the screen a little after the tab: ad 23's page; ad 14 stays hidden.
        waitForClock(() -> floatAds(main).size() == 1);
        WebView page = floatAds(main).get(0).findViewById(R.id.adv_webview);
        // The ad's page is loaded after the view is added, so the test waits for a URL before
        // comparing it.
        waitForClock(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("file://" + CacheFileUtils.getPagePath(ArticleActions.getPageDirName(ad23)) + "/index.html",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, floatAds(main).get(0).getVisibility());

        // Another tab, then Pursuits again: no second floating ad.
        controller.newIntent(new Intent(MainActivity.ACTION_SHOW_SLATE).putExtra("from_slate", 3));
        controller.newIntent(pursuits);
        // Five seconds of simulated main-looper time is well past the short delay the first ad
        // needed, so a second ad would have appeared by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The count stays at 1: leaving the tab and coming back does not add another floating ad.
        assertEquals(1, floatAds(main).size());
    }

    @Test
    public void headerCarouselShowsTheSelectedPageTextAndDot() throws Exception {
        View tab = openSlate(context, 5);
        ViewGroup dots = tab.findViewById(R.id.pursuits_index_ll);
        // Three recommended articles and the Pursuits header ad: four pages, four dots.
        waitForClock(() -> dots.getChildCount() == 4);
        TextView title = tab.findViewById(R.id.sub_article_title);
        // The ad comes first.
        assertEquals("生活方式", title.getText().toString());
        ((PursuitGalleryCircularViewPager) tab.findViewById(R.id.pursuit_gallery)).showNextPage();
        // Advancing the pager by one moves from the ad to the first article, whose title then
        // replaces the ad's label.
        waitForClock(() -> "一座智能家居样板间".contentEquals(title.getText()));
        // The read-info row is shown for an article page.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.sub_article_read_info_ll).getVisibility());
        // Changing pages updates the dots in place and leaves their count at 4.
        assertEquals(4, dots.getChildCount());
    }
}
