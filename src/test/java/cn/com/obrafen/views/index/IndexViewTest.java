/*
 * Drives MainActivity under Robolectric against the test server from ServerTestSupport and checks
 * the home tab: the column bar's labels and order, which articles the first column's list holds,
 * the feed blocks' tab switches and started activity, the pull header's text, drags on the head
 * gallery, and paging. Views are found by walking the view tree. texts and listTexts flatten a
 * subtree, or every row of a list's adapter, into plain strings, so assertions compare text.
 * Content arrives later than setup, so each check is a condition handed to waitUntil. One-element
 * arrays hold the views that those lambdas find.
 */
package cn.com.obrafen.views.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.R;

/** The home tab of MainActivity: the column bar from the server's tag tree and the first column's articles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexViewTest extends ServerTestSupport {

    /** Stored server replies outlive a test (their folder is kept in a static): start without. */
    @org.junit.Before
    public void clearStoredReplies() {
        // Uses the inherited context and runs before any activity is built, so no test starts with
        // replies stored by an earlier one.
        cn.com.obrafen.data.cache.DataCache.getInstance(context).clear();
    }


    /**
     * Collects texts depth-first in pre-order, v included. Visibility is not checked, so texts of
     * hidden views are collected too. TextView subclasses such as Button count as well.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Texts of the rows of the shown column's list. */
    private static List<String> listTexts(View index) {
        List<String> out = new ArrayList<String>();
        // Takes the shown ListView under index, then builds each row afresh with getView(i, null,
        // list) instead of reading laid-out children, so rows scrolled off screen are included.
        ListView list = findShown(index, ListView.class);
        // With no list or adapter yet, the result is empty, so a waiting condition built on it
        // just stays false instead of throwing.
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    @Test
    public void homeTabShowsColumnBarAndFirstColumnArticles() throws Exception {
        // setup() takes the activity through create, start, resume and visible before polling for
        // the home view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A lambda can't assign a local, so the found IndexView is stored here for the later
        // conditions.
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        List<String> bar = new ArrayList<String>();
        // The list is cleared on each poll so texts from an earlier, partly filled pass don't pile
        // up. Polling ends once the first column's label is present.
        waitUntil("column bar filled", () -> { bar.clear(); texts(index[0], bar); return bar.contains("要闻"); });
        // The bar names the columns (not their tag names) in the server's order.
        assertTrue(String.valueOf(bar), bar.contains("公司") && bar.contains("财经") && bar.indexOf("要闻") < bar.indexOf("公司"));
        // cat_15 is the tag key that the paging test feeds articles to; it must not appear as a
        // label.
        assertTrue(String.valueOf(bar), !bar.contains("cat_15"));
        waitUntil("first column's articles", () -> listTexts(index[0]).contains("全球供应链进入重塑期"));
        // This title is checked without waiting, so it has to be present in the same adapter
        // contents that first showed the awaited one.
        assertTrue(listTexts(index[0]).contains("央行年内首次降准落地"));
        // Articles of another column are not in the first column's list.
        assertTrue(!listTexts(index[0]).contains("一家百年药企的数字化转型"));
    }

    /** Scrolls the home list until a row holding the view of id shows; that view. */
    private static View scrollTo(ListView list, int id) throws InterruptedException {
        final View[] found = new View[1];
        // Steps the selection one row at a time because a ListView only has views for rows on
        // screen, and findViewById searches the attached children only.
        for (int row = 0; row < list.getCount() && found[0] == null; row++) {
            list.setSelection(row);
            // The layout pass must finish before searching, or the newly selected row is not yet
            // attached.
            waitUntil("row " + row + " laid out", () -> !list.isLayoutRequested());
            found[0] = list.findViewById(id);
            // A view that exists but is not shown doesn't count, so scrolling goes on.
            if (found[0] != null && !found[0].isShown()) found[0] = null;
        }
        // Running out of rows fails here instead of returning null.
        assertTrue("no row shows " + id, found[0] != null);
        return found[0];
    }

    @Test
    public void feedBlocksOpenTheirTabsAndTopics() throws Exception {
        // The controller is kept because newIntent is needed to hand the recorded intent back to
        // MainActivity.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final ListView[] list = new ListView[1];
        waitUntil("home list", () -> {
            View index = findShown(main.getWindow().getDecorView(), IndexView.class);
            list[0] = index == null ? null : findShown(index, ListView.class);
            // Waits for more than 8 rows so that the scrollTo calls below have the feed's block
            // rows to step through.
            return list[0] != null && list[0].getAdapter() != null && list[0].getCount() > 8;
        });
        // The CityLab, Green and Pursuits blocks: their "更多" shows the tab.
        int[] blocks = {R.id.citylab_list, R.id.green_list, R.id.pursuits_list};
        // Parallel to blocks: tabs[i] is the view expected after block i's more button is clicked.
        Class<?>[] tabs = {cn.com.obrafen.businessweek.citylab.CityLabTapView.class, cn.com.obrafen.businessweek.green.GreenTapView.class,
                cn.com.obrafen.businessweek.pursuits.PursuitsTabView.class};
        for (int i = 0; i < blocks.length; i++) {
            // The found list's grandparent is taken as the block, so that its header's more button
            // can be looked up inside it.
            View block = (View) scrollTo(list[0], blocks[i]).getParent().getParent();
            block.findViewById(R.id.header_more_rl).performClick();
            // Robolectric records the started activity instead of launching it. The test delivers
            // that intent back to MainActivity as a new intent, and the tab assertion depends on
            // that delivery.
            controller.newIntent(shadowOf(main).getNextStartedActivity());
            // asSubclass turns Class<?> into a View subclass for find, and throws if an entry is
            // not a View.
            View tab = find(main.findViewById(R.id.main_content), tabs[i].asSubclass(View.class));
            // The home list must also be hidden, so the tab replaced the home content instead of
            // lying over it.
            assertTrue(tabs[i].getSimpleName(), tab.isShown() && !list[0].isShown());
            // Back to the home tab (the tab bar's first).
            ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        }
        // The followed-topics block: recommended articles, then "更多" opens the topics page.
        ViewGroup topics = (ViewGroup) scrollTo(list[0], R.id.recommed_articles_content_list);
        List<String> shownTexts = new ArrayList<String>();
        // Polls until the recommended articles are rendered into the block, clearing the collected
        // texts each time.
        waitUntil("recommended articles", () -> { shownTexts.clear(); texts(topics, shownTexts); return shownTexts.contains("全球供应链进入重塑期"); });
        // The block's last child is clicked as its more entry. The recorded start is checked next.
        topics.getChildAt(topics.getChildCount() - 1).performClick();
        assertEquals(cn.com.obrafen.views.CustomPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts MainActivity and waits for the home tab's first column; the home index view. */
    private static View homeWithFirstColumn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        // Returns only once the first column's known article is in the list, so callers can touch
        // the list at once.
        waitUntil("first column's articles", () -> listTexts(index[0]).contains("全球供应链进入重塑期"));
        return index[0];
    }

    @Test
    public void pullShowsTheLastUpdateTime() throws Exception {
        ListView list = findShown(homeWithFirstColumn(), ListView.class);
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The finger
        // goes down 10 px below the list's top, in its middle.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 20 px and 10 ms apart drag the finger 100 px straight down. That pull has
            // to bring out the header for its text to be set.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 20, 0));
        }
        TextView updated = list.findViewById(cn.com.obrafen.R.id.head_lastUpdatedTextView);
        // The server's update time (1796000000) in the header's format.
        assertTrue(updated.getText().toString(), updated.getText().toString().matches("最后更新：\\n\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void aSlantedDragOnTheHeadGalleryDoesNotPullTheList() throws Exception {
        View index = homeWithFirstColumn();
        View head = findShown(index, cn.com.obrafen.views.index.head.IndexViewHead.class);
        int[] at = new int[2];
        // Window coordinates, because the events below go to the root view, which takes them in
        // window space. x is the head's middle and y is 10 px below its top.
        head.getLocationInWindow(at);
        // A finger on the gallery's top edge, moving at 45 degrees: the list leaves it to the gallery.
        View window = index.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + head.getWidth() / 2f, y = at[1] + 10;
        // Dispatching at the root runs the whole intercept chain from the window down, as a real
        // touch would, so the list itself decides whether to take the gesture.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move adds 20 px on both axes: a 45-degree drag of about 141 px after five
            // moves.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + i * 20, y + i * 20, 0));
        }
        TextView updated = findShown(index, ListView.class).findViewById(cn.com.obrafen.R.id.head_lastUpdatedTextView);
        // The header text lacking the update prefix shows that the list never entered its pull
        // state.
        assertTrue(updated.getText().toString(), !updated.getText().toString().startsWith("最后更新"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndHeadShowsTheNewest() throws Exception {
        // Ten articles are added before the activity starts, so the first fetch already sees them.
        // Together with the existing ones they make the 18 counted below.
        server.addArticles("cat_15", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        // The server's first page holds 10 of the column's 18 articles.
        waitUntil("first page", () -> listTexts(index[0]).contains("要闻往期 2"));
        // Seeing 要闻往期 2 but not 要闻往期 3 puts the first page's end inside the added series.
        assertTrue(!listTexts(index[0]).contains("要闻往期 3"));
        // The head gallery shows the column's newest articles.
        cn.com.obrafen.views.index.head.IndexViewHead head = findShown(index[0], cn.com.obrafen.views.index.head.IndexViewHead.class);
        List<String> headTexts = new ArrayList<String>();
        texts(head, headTexts);
        // A positive height shows the gallery was laid out, not just filled.
        assertTrue(String.valueOf(headTexts), head.getHeight() > 0 && headTexts.contains("全球供应链进入重塑期"));

        ((cn.com.obrafen.widget.CheckFooterListView) findShown(index[0], ListView.class)).startLoad();
        // 要闻往期 10 lies past the first page's end, so its presence shows the next page arrived.
        waitUntil("next page appended", () -> listTexts(index[0]).contains("要闻往期 10"));
        // An earlier row must still be there, so the page was appended instead of swapped in.
        assertTrue(listTexts(index[0]).contains("央行年内首次降准落地"));
    }
}
