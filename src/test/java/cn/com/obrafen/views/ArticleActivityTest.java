/*
 * UI tests of the article screen, run with native graphics so that drawn bitmaps can be compared.
 * One test opens an article from MainActivity's home list and follows the started intent into
 * ArticleActivity. The others open article 1001 directly and work the toolbar, night mode, the
 * gallery and the favourite button. Robolectric shows no web content, so the page text is fetched
 * from the server directly. The gallery is opened by calling the web view's script bridge by
 * reflection. Private tree walks find views by text, description, background colour or id.
 */
package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.index.IndexView;

/** Reading an article opened from the home list: its page shows it and the pages run through the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleActivityTest extends ServerTestSupport {


    /**
     * Adds the text of each TextView whose own visibility is VISIBLE. Parents are not checked,
     * unlike isShown, so rows made by the adapter but never attached to a window still give their
     * text.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String allText(View v) {
        List<String> out = new ArrayList<String>();
        texts(v, out);
        // String.valueOf of the list joins the texts as one bracketed, comma-separated string, so
        // contains can find a title inside any single text.
        return String.valueOf(out);
    }

    /** The home list's row whose texts contain title. */
    private static int rowOf(ListView list, String title) {
        // Rows after the headers (the head gallery shows titles too).
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh by the adapter with no view to reuse, so its texts match the
            // current data. A title found in no row gives -1.
            if (allText(list.getAdapter().getView(i, null, list)).contains(title)) return i;
        }
        return -1;
    }

    private static String read(String url) throws Exception {
        // Reads the URL straight from the server, outside the app, and decodes the body as UTF-8.
        // The stream is closed by try-with-resources.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void articleOpensFromTheHomeList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView[] list = new ListView[1];
        // Polls until the shown IndexView holds a list whose adapter has a row with the title,
        // since the home data comes from the server asynchronously.
        waitUntil("home list", () -> {
            IndexView index = findShown(main.getWindow().getDecorView(), IndexView.class);
            list[0] = index == null ? null : findShown(index, ListView.class);
            return list[0] != null && list[0].getAdapter() != null && rowOf(list[0], "央行年内首次降准落地") >= 0;
        });
        int row = rowOf(list[0], "央行年内首次降准落地");
        View rowView = list[0].getAdapter().getView(row, null, list[0]);
        // A row opens its article by its own click listener, or else through the list's.
        if (!rowView.hasOnClickListeners() || !rowView.performClick()) {
            // The position and id are passed as well, so the list's listener sees the same row a
            // real tap on it would give.
            list[0].performItemClick(rowView, row, list[0].getAdapter().getItemId(row));
        }
        // Robolectric records the intent instead of starting the activity, so the article screen
        // is built from that intent below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("an article was opened", open);
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());

        Activity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        View root = article.getWindow().getDecorView();
        // The page is a web page of the server's; Robolectric shows no web content, so the test
        // reads the page that the shown article's web view loads.
        final cn.com.obrafen.widget.ArticleDetailItem[] page = new cn.com.obrafen.widget.ArticleDetailItem[1];
        // The assignment inside the condition keeps the found page for the asserts after the wait.
        waitUntil("article page shown", () -> (page[0] = findShown(root, cn.com.obrafen.widget.ArticleDetailItem.class)) != null
                && page[0].getDetail() != null);
        assertEquals("央行年内首次降准落地", page[0].getDetail().getTitle());
        assertEquals(View.VISIBLE, page[0].getWebView().getVisibility());
        cn.com.obrafen.model.ArticleItem shown = page[0].getDetail();
        // The first entry of the page URL list is read when there is one, else the article's web
        // URL. The page itself is the assertion message, so a failure prints what the server gave.
        String html = read(shown.getPageUrlList().isEmpty() ? shown.getWeburl() : shown.getPageUrlList().get(0).getUrl());
        assertTrue(html, html.contains("第二部分梳理各方观点"));
        // The pages run through the column's articles.
        ViewPager pager = findShown(root, ViewPager.class);
        assertNotNull(pager);
        // More than one page means the pager was filled with the column's other articles, not just
        // the opened one.
        assertTrue("pages: " + pager.getAdapter().getCount(), pager.getAdapter().getCount() > 1);
    }

    /** Article 1001 of the home column, opened as a list row opens it. */
    private ArticleActivity openArticle1001() {
        // Only the id and the column are set, so the activity has to get the rest of the article
        // from the server before a page appears.
        cn.com.obrafen.model.ArticleItem opened = new cn.com.obrafen.model.ArticleItem();
        opened.setArticleId(1001);
        opened.setTagName("cat_15");
        Intent intent = new Intent(context, ArticleActivity.class).putExtra(ArticleActivity.KEY_ARTICLE, opened);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    @Test
    public void textSizeNightModeAndPictureGallery() throws Exception {
        ArticleActivity article = openArticle1001();
        View root = article.getWindow().getDecorView();
        // Day mode is recognised by an article page whose background colour is exactly white, and
        // night mode by any other colour.
        waitUntil("article page", () -> page(root, false) != null);
        ArticleActivity.ArticlePage page = page(root, false);
        // The toolbar's "+" beside 字号, then its night switch.
        int zoom = page.getWebView().getSettings().getTextZoom();
        // With a text, shown matches a TextView reading "+". With a description, as for the night
        // switch, it matches the content description.
        tap(shown(root, "+", null));
        // Text zoom is a percentage in WebSettings, so a larger value after the tap means larger
        // text.
        assertTrue(page.getWebView().getSettings().getTextZoom() > zoom);
        tap(shown(root, null, "夜间"));
        waitUntil("night page", () -> page(root, true) != null);

        // A tap on a picture of the page: its script hands the page's pictures to the bridge.
        page = page(root, true);
        String pic = server.getBaseUrl() + "/img/gallery/1001_";
        // Robolectric's web view shadow keeps the objects added by addJavascriptInterface, so the
        // bridge registered as slateArticle can be called in place of the page's script.
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("slateArticle");
        java.lang.reflect.Method show = bridge.getClass().getMethod("showGallery", String.class, String.class, String.class);
        // getMethod finds only public methods, but the bridge's class itself need not be public,
        // so access is opened before invoke.
        show.setAccessible(true);
        // The arguments are a JSON array of two picture URLs, the URL of the tapped one, and a
        // JSON array of captions. Choosing the second picture gives the expected index 2/2 and the
        // second caption.
        show.invoke(bridge, "[\"" + pic + "0.png\",\"" + pic + "1.png\"]", pic + "1.png", "[\"图1\",\"图2\"]");
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(article).getNextStartedActivity();
        assertEquals(cn.com.obrafen.ArticleGalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(cn.com.obrafen.ArticleGalleryActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.gallery_index)).getText().toString());
        assertEquals("图2", ((TextView) gallery.findViewById(R.id.gallery_desc)).getText().toString());
        // A double tap zooms the picture in.
        final android.widget.ImageView[] image = new android.widget.ImageView[1];
        // Waits for a gallery image that is shown and has a drawable, as the picture is loaded
        // from the server.
        waitUntil("picture loaded", () -> (image[0] = shownPicture(gallery.getWindow().getDecorView())) != null);
        float before = scaleOf(image[0]);
        long t = android.os.SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart at the same point, each up 10 ms after its down, make a
        // double tap for the image's gesture handling.
        for (long down : new long[] {t, t + 100}) {
            image[0].dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
            image[0].dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // The zoom is read as the image matrix's horizontal scale, which must grow after the
        // double tap.
        assertTrue(scaleOf(image[0]) > before);
    }

    @Test
    public void toolbarButtonsShowTheirWords() throws Exception {
        View root = openArticle1001().getWindow().getDecorView();
        waitUntil("article page", () -> page(root, false) != null);
        // Each button's picture is a word (a bitmap, not a plain shape); 收藏 shows another once tapped.
        for (String word : new String[] {"返回", "夜间", "收藏", "分享"}) {
            // A BitmapDrawable background shows the word is drawn as a picture. A shape or colour
            // drawable fails this check.
            assertTrue(word, shown(root, null, word).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        }
        View fav = shown(root, null, "收藏");
        // The bitmap from before the tap is kept so that sameAs can tell the new picture from the
        // old one.
        android.graphics.Bitmap before = ((android.graphics.drawable.BitmapDrawable) fav.getBackground()).getBitmap();
        tap(fav);
        // The change may come only later on the looper, so this waits. While the background is not
        // a bitmap, the wait goes on.
        waitUntil("favourite's picture changed", () -> fav.getBackground() instanceof android.graphics.drawable.BitmapDrawable
                && !((android.graphics.drawable.BitmapDrawable) fav.getBackground()).getBitmap().sameAs(before));
    }

    /** The first shown view with this text (a TextView's) or this description (null: any). */
    static View shown(View v, String text, String description) {
        // A null text or description skips that check. Text matches only a TextView. The
        // description goes through String.valueOf, so a view without one reads as null and does
        // not match a real word.
        if (v.isShown() && (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                && (description == null || description.equals(String.valueOf(v.getContentDescription())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text, description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An article page drawn in night colours (night) or day colours. */
    private static ArticleActivity.ArticlePage page(View v, boolean night) {
        // Only a ColorDrawable background counts. White means day and any other colour means
        // night, so a page without a colour background matches neither.
        if (v instanceof ArticleActivity.ArticlePage && v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && (((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor() != android.graphics.Color.WHITE) == night) {
            return (ArticleActivity.ArticlePage) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ArticleActivity.ArticlePage found = page(((ViewGroup) v).getChildAt(i), night);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The gallery picture that is shown with its bitmap loaded. */
    private static android.widget.ImageView shownPicture(View v) {
        // The id check comes first. The cast relies on the view with that id being an ImageView,
        // and the drawable check waits out the picture's loading.
        if (v.getId() == R.id.detail_fragment_image && v.isShown() && ((android.widget.ImageView) v).getDrawable() != null) {
            return (android.widget.ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ImageView found = shownPicture(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static float scaleOf(android.widget.ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Returns the horizontal scale, one of the matrix's nine values.
        return values[android.graphics.Matrix.MSCALE_X];
    }
}
