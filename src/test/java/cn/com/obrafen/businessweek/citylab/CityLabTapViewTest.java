package cn.com.obrafen.businessweek.citylab;

import static cn.com.obrafen.businessweek.green.GreenTapViewTest.findInRows;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.openSlate;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.request.ServerTestSupport;

/** The CityLab tab (from_slate 3): its columns from the server; a column's "more" opens its list. */
@RunWith(RobolectricTestRunner.class)
public class CityLabTapViewTest extends ServerTestSupport {

    @Test
    public void listsColumnsAndMoreOpensTheColumnList() throws Exception {
        View tab = openSlate(context, 3);
        assertTrue(tab instanceof CityLabTapView);
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("全球供应链进入重塑期"));
        String shown = shownText(list);
        assertTrue(shown, shown.contains("一家百年药企的数字化转型"));
        findInRows(list, "更多").performClick();
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(CityLabColumnListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void headerPagerShowsOneSegmentPerPage() throws Exception {
        View tab = openSlate(context, 3);
        android.view.ViewGroup segments = tab.findViewById(R.id.citylab_index_ll);
        waitForClock(() -> segments.getChildCount() == 3);
        assertEquals("全球供应链进入重塑期", ((android.widget.TextView) tab.findViewById(R.id.article_title)).getText().toString());
        // Each page's picture fills the pager.
        android.view.ViewGroup pager = tab.findViewById(R.id.citylab_gallery);
        waitForClock(() -> ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).getWidth() == pager.getWidth()
                && ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).getHeight() > 0);
    }

    @Test
    public void arrowBringsTheFirstColumnToTheTop() throws Exception {
        View tab = openSlate(context, 3);
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("全球供应链进入重塑期"));
        View arrow = tab.findViewById(R.id.citylab_arrow_ll);
        // Only the full-height header shows at first.
        assertEquals(Integer.MAX_VALUE, firstRowTop(list));
        // Frames come at their vsync times (paused choreographer): the list's scroller keeps
        // polling every frame, which would otherwise spin the clock inside one idleFor.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        arrow.performClick();
        for (int i = 0; i < 200 && firstRowTop(list) > arrow.getHeight(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        // The first column row is at the top, under at most the header's arrow strip.
        assertTrue("first row at " + firstRowTop(list), firstRowTop(list) <= arrow.getHeight());
    }

    /** The top of the list's first row, or MAX_VALUE while it is not on screen. */
    private static int firstRowTop(ListView list) {
        int i = Math.max(list.getHeaderViewsCount() - list.getFirstVisiblePosition(), 0);
        return i < list.getChildCount() ? list.getChildAt(i).getTop() : Integer.MAX_VALUE;
    }

    @Test
    public void inListAdShowsInItsColumnOnceTheAdsAreLoaded() throws Exception {
        // The column list reads the ads once, when it is built (before a cold start's ad list
        // arrives). The home start-up loads the ad list; a CityLab list built after that has the
        // server's in-column ad (tag cat_15) in that column only.
        CommonApplication.advList = null;
        openSlate(context, 3);
        waitForClock(() -> CommonApplication.advList != null);
        ListView list = openSlate(context, 3).findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(1, rowsWithAd(list));
    }

    private static int rowsWithAd(ListView list) {
        int withAd = 0;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View ad = list.getAdapter().getView(i, null, list).findViewById(R.id.citylab_adv_im);
            if (ad != null && ad.getVisibility() == View.VISIBLE) withAd++;
        }
        return withAd;
    }
}
