package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.index.IndexView;

/** Reading an article opened from the home list: its page shows it and the pages run through the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleActivityTest extends ServerTestSupport {

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String allText(View v) {
        List<String> out = new ArrayList<String>();
        texts(v, out);
        return String.valueOf(out);
    }

    /** The home list's row whose texts contain title. */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (allText(list.getAdapter().getView(i, null, list)).contains(title)) return i;
        }
        return -1;
    }

    private static String read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void articleOpensFromTheHomeList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView[] list = new ListView[1];
        waitUntil("home list", () -> {
            IndexView index = find(main.getWindow().getDecorView(), IndexView.class);
            list[0] = index == null ? null : find(index, ListView.class);
            return list[0] != null && list[0].getAdapter() != null && rowOf(list[0], "央行年内首次降准落地") >= 0;
        });
        int row = rowOf(list[0], "央行年内首次降准落地");
        View rowView = list[0].getAdapter().getView(row, null, list[0]);
        // A row opens its article by its own click listener, or else through the list's.
        if (!rowView.hasOnClickListeners() || !rowView.performClick()) {
            list[0].performItemClick(rowView, row, list[0].getAdapter().getItemId(row));
        }
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("an article was opened", open);
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());

        Activity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        View root = article.getWindow().getDecorView();
        // The page is a web page of the server's; Robolectric shows no web content, so the test
        // reads the page that the shown article's web view loads.
        final cn.com.obrafen.widget.ArticleDetailItem[] page = new cn.com.obrafen.widget.ArticleDetailItem[1];
        waitUntil("article page shown", () -> (page[0] = find(root, cn.com.obrafen.widget.ArticleDetailItem.class)) != null
                && page[0].getDetail() != null);
        assertEquals("央行年内首次降准落地", page[0].getDetail().getTitle());
        assertEquals(View.VISIBLE, page[0].getWebView().getVisibility());
        cn.com.obrafen.model.ArticleItem shown = page[0].getDetail();
        String html = read(shown.getPageUrlList().isEmpty() ? shown.getWeburl() : shown.getPageUrlList().get(0).getUrl());
        assertTrue(html, html.contains("第二部分梳理各方观点"));
        // The pages run through the column's articles.
        ViewPager pager = find(root, ViewPager.class);
        assertNotNull(pager);
        assertTrue("pages: " + pager.getAdapter().getCount(), pager.getAdapter().getCount() > 1);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/png-t4/article.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
