package cn.com.obrafen.views.index;

import static org.junit.Assert.assertTrue;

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

/** The home tab of MainActivity: the column bar from the server's tag tree and the first column's articles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexViewTest extends ServerTestSupport {

    /** Stored server replies outlive a test (their folder is kept in a static): start without. */
    @org.junit.Before
    public void clearStoredReplies() {
        cn.com.obrafen.data.cache.DataCache.getInstance(context).clear();
    }


    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Texts of the rows of the shown column's list. */
    private static List<String> listTexts(View index) {
        List<String> out = new ArrayList<String>();
        ListView list = findShown(index, ListView.class);
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    @Test
    public void homeTabShowsColumnBarAndFirstColumnArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        List<String> bar = new ArrayList<String>();
        waitUntil("column bar filled", () -> { bar.clear(); texts(index[0], bar); return bar.contains("要闻"); });
        // The bar names the columns (not their tag names) in the server's order.
        assertTrue(String.valueOf(bar), bar.contains("公司") && bar.contains("财经") && bar.indexOf("要闻") < bar.indexOf("公司"));
        assertTrue(String.valueOf(bar), !bar.contains("cat_15"));
        waitUntil("first column's articles", () -> listTexts(index[0]).contains("全球供应链进入重塑期"));
        assertTrue(listTexts(index[0]).contains("央行年内首次降准落地"));
        // Articles of another column are not in the first column's list.
        assertTrue(!listTexts(index[0]).contains("一家百年药企的数字化转型"));
    }

    @Test
    public void pullShowsTheLastUpdateTime() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        waitUntil("first column's articles", () -> listTexts(index[0]).contains("全球供应链进入重塑期"));
        ListView list = findShown(index[0], ListView.class);
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 20, 0));
        }
        TextView updated = list.findViewById(cn.com.obrafen.R.id.head_lastUpdatedTextView);
        // The server's update time (1796000000) in the header's format.
        assertTrue(updated.getText().toString(), updated.getText().toString().matches("最后更新：\\n\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndHeadShowsTheNewest() throws Exception {
        server.addArticles("cat_15", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = findShown(main.getWindow().getDecorView(), IndexView.class)) != null);
        // The server's first page holds 10 of the column's 18 articles.
        waitUntil("first page", () -> listTexts(index[0]).contains("要闻往期 2"));
        assertTrue(!listTexts(index[0]).contains("要闻往期 3"));
        // The head gallery shows the column's newest articles.
        cn.com.obrafen.views.index.head.IndexViewHead head = findShown(index[0], cn.com.obrafen.views.index.head.IndexViewHead.class);
        List<String> headTexts = new ArrayList<String>();
        texts(head, headTexts);
        assertTrue(String.valueOf(headTexts), head.getHeight() > 0 && headTexts.contains("全球供应链进入重塑期"));

        ((cn.com.obrafen.widget.CheckFooterListView) findShown(index[0], ListView.class)).startLoad();
        waitUntil("next page appended", () -> listTexts(index[0]).contains("要闻往期 10"));
        assertTrue(listTexts(index[0]).contains("央行年内首次降准落地"));
    }
}
