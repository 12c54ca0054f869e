/*
 * Drives MainActivity's Green tab under Robolectric against the test server from
 * ServerTestSupport, and checks what its list, header gallery and logo show and which activities
 * its taps start. Each test opens the tab through openGreen, then uses waitForClock until the list
 * has an adapter and shows an expected title. Rows are read by asking the adapter for new views
 * with getView(i, null, list), so rows the list has not laid out are read as well. The public
 * static row helpers, pullUp among them, are also called from the market tests to page their
 * lists.
 */
package cn.com.obrafen.businessweek.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.request.ServerTestSupport;

/** The Green tab of MainActivity (from_slate 4): its columns from the server, and the logo for non-members only. */
@RunWith(RobolectricTestRunner.class)
public class GreenTapViewTest extends ServerTestSupport {

    /**
     * Walks the tree depth-first in child order and appends the text of each visible TextView.
     * Visibility is tested only on the TextView itself, so a visible label inside a hidden group
     * is still collected.
     */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of every row of the list (each row built by its adapter). */
    public static List<String> rowTexts(ListView list) {
        List<String> shown = new ArrayList<String>();
        // A null convertView makes the adapter build a new row for each position, so every item is
        // read whether or not it is on screen; each call rebuilds all rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), shown);
        return shown;
    }

    /** All row texts joined with "|". */
    public static String shownText(ListView list) {
        // The separator keeps row texts apart, so a contains check cannot match across two
        // neighbouring texts unless the searched text holds a pipe.
        return String.join("|", rowTexts(list));
    }

    /** The view with this text in the rows of the list (the first row that has one), or null. */
    public static View findInRows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are searched in adapter order and each row depth-first, so the first match
            // wins; no match gives null, which the tests use as a wait condition.
            View found = findText(list.getAdapter().getView(i, null, list), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Matches a TextView whose characters equal text exactly, testing the view before its
     * children; visibility is not checked.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Rows of a list without its header and footer views. */
    public static int rows(ListView list) {
        // When headers or footers are added the list wraps its adapter, so the count includes
        // them: 22 items with one header and one footer give 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The unchecked cast lets callers assign the result to any View subtype; a wrong type fails
     * only where the result is used, and an absent id gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    /** The first visible view with this id under view, or null. */
    private static View findShown(View view, int id) {
        // A matching id on a hidden view does not end the search, so a later visible view with the
        // same id can be returned; children of hidden groups are searched too.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the list to its end and pulls the refresh layout up, as a finger would, to load the next page. */
    public static void pullUp(View refresh, ListView list) {
        // Lets the previous load's finish animation end first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Selecting the last position moves the list to its end so the pull starts from the
        // bottom; idle then runs the layout this posts.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = android.os.SystemClock.uptimeMillis();
        // The touches start at the centre of the refresh layout, in its own coordinates.
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves 10 ms apart each put the finger 20 px higher, reaching y - 800, and the up
        // event at 500 ms ends there: an 800 px upward pull.
        for (int i = 1; i <= 40; i++) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, y - 800, 0));
    }

    /** Starts MainActivity with the home feed's "more" action for this slate and returns its shown tab. */
    public static View openSlate(android.content.Context context, int slate) {
        UserUtils.setPrivacyAgreed(context);
        // from_slate picks which tab MainActivity shows for ACTION_SHOW_SLATE; setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent(MainActivity.ACTION_SHOW_SLATE).putExtra("from_slate", slate);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = main.findViewById(R.id.main_content);
        // The tabs share main_content and the first visible child is taken as the shown tab; when
        // none is visible the test fails.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) return content.getChildAt(i);
        }
        throw new AssertionError("no tab shown");
    }

    /**
     * Starts the activity as openSlate does with slate 4, but picks the child by type, so it finds
     * the Green tab whether or not it is the visible child.
     */
    private GreenTapView openGreen() {
        UserUtils.setPrivacyAgreed(context);
        Intent intent = new Intent(MainActivity.ACTION_SHOW_SLATE).putExtra("from_slate", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = main.findViewById(R.id.main_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GreenTapView) return (GreenTapView) content.getChildAt(i);
        }
        throw new AssertionError("no Green tab");
    }

    @Test
    public void nonMemberSeesColumnsAndTheLogo() throws Exception {
        GreenTapView tab = openGreen();
        ListView list = tab.findViewById(R.id.green_listview);
        // Waits until the adapter is set and a recommended title shows, so the columns have loaded
        // before anything is asserted.
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("高净值人群的资产再配置"));
        String shown = shownText(list);
        // Three columns (each with its "more"), with their sub-articles.
        assertTrue(shown, shown.contains("银行净息差还能守住吗"));
        assertTrue(shown, shown.contains("大模型价格战背后的算力账"));
        // Counts row texts equal to exactly 更多, one per column; a longer text that contains 更多 is
        // not counted.
        assertEquals(shown, 3, rowTexts(list).stream().filter("更多"::equals).count());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.green_logo).getVisibility());
    }

    @Test
    public void moreOpensTheColumnListTwentyAPage() throws Exception {
        // The first column (财富) gets 25 back articles: 29 in all, two pages.
        server.addArticles("cat_1896", 25);
        GreenTapView tab = openGreen();
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("更多"));
        // findInRows returns the first 更多 in adapter order, the first column's.
        findInRows(list, "更多").performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and its activity built by hand.
        Intent next = shadowOf((android.app.Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(GreenColumnListActivity.class.getName(), next.getComponent().getClassName());
        GreenColumnListActivity column = Robolectric.buildActivity(GreenColumnListActivity.class, next).setup().get();
        ListView articles = column.findViewById(R.id.green_column_ll);
        // Twenty rows, header and footer views left out, is the first page of the 29.
        waitForClock(() -> articles.getAdapter() != null && rows(articles) == 20);
        assertTrue(shownText(articles), shownText(articles).contains("家族信托的十个误区"));
        // 财富往期 25 must not appear until the second page.
        assertTrue(shownText(articles), !shownText(articles).contains("财富往期 25"));
        pullUp(column.findViewById(R.id.refresh_view), articles);
        // The second page adds the remaining nine: 20 + 9 = 29.
        waitForClock(() -> rows(articles) == 29);
        assertTrue(shownText(articles), shownText(articles).contains("财富往期 25"));
    }

    @Test
    public void headerGalleryOfRecommendationsAndAdScrollsToTheBannerVideo() throws Exception {
        GreenTapView tab = openGreen();
        android.widget.Gallery gallery = tab.findViewById(R.id.green_gallery);
        TextView title = tab.findViewById(R.id.article_title);
        // The Green header ad first, then the recommended articles.
        waitForClock(() -> gallery.getAdapter() != null && "绿色金融".contentEquals(title.getText()));
        // Auto-scroll moves on to the first recommendation, which has a video: the banner plays it.
        waitForClock(() -> title.getText().toString().contains("高净值人群的资产再配置"));
        // The header's video player is visible while the recommendation with video is the current
        // item.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cover_videoPlayer).getVisibility());
    }

    @Test
    public void pdfGalleryOpensThePdfAndHeadsetOpensThePlayer() throws Exception {
        GreenTapView tab = openGreen();
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("银行净息差还能守住吗"));
        android.app.Activity main = (android.app.Activity) tab.getContext();
        android.widget.Gallery pdf = null;
        View headset = null;
        // The column rows (the header has a headset of its own).
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Each row is built new; the first pdf_gallery and the first visible headset found are
            // kept, and if either is never found the clicks below fail on null.
            View row = list.getAdapter().getView(i, null, list);
            if (pdf == null) pdf = find(row, R.id.pdf_gallery);
            if (headset == null) headset = findShown(row, R.id.style5_headset_img);
        }
        // Clicks the gallery's first item with a newly built view, position 0 and id 0.
        pdf.performItemClick(pdf.getAdapter().getView(0, null, pdf), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.com.obrafen.businessweek.PDFActivity.class.getName(), open.getComponent().getClassName());
        // The chosen PDF item travels as a Serializable extra.
        assertEquals("绿色金融年度报告", ((cn.com.obrafen.model.ArticleItem) open.getSerializableExtra("pdf_article_item")).getTitle());

        // The headset opens the player with autoPlay set, checked below.
        headset.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.com.obrafen.views.listening.ListeningPlayerActvity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("autoPlay", false));

        // The reader downloads the server's PDF (Robolectric has no PdfRenderer to draw it: see the README).
        cn.com.obrafen.businessweek.PDFActivity reader = Robolectric.buildActivity(cn.com.obrafen.businessweek.PDFActivity.class, open).setup().get();
        // Waits until the reader finishes itself, which happens after its download.
        waitForClock(reader::isFinishing);
        // The download is stored in the cache directory under a name starting pdf_, and exactly
        // one such file must exist.
        java.io.File[] pdfs = reader.getCacheDir().listFiles((dir, name) -> name.startsWith("pdf_"));
        assertEquals(1, pdfs.length);
        // ISO-8859-1 maps each byte to one char, so the file's first five bytes compare directly
        // with the PDF header text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF-"));
    }

    @Test
    public void anArticleWithoutAudioHasNoHeadset() throws Exception {
        ListView list = openGreen().findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && findInRows(list, "黄金还能涨多久") != null);
        // The found view is the title's TextView; the loop below climbs its parents until one
        // holds the headset id, the row of that article.
        View row = findInRows(list, "黄金还能涨多久");
        while (row.findViewById(R.id.style5_headset_img) == null) row = (View) row.getParent();
        // Both INVISIBLE and GONE pass.
        assertTrue(row.findViewById(R.id.style5_headset_img).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aColumnWithNoArticlesLeavesTheOthersShown() throws Exception {
        // Adds a column with no articles before the tab loads; the other columns must still be
        // listed.
        server.addHomeColumn("green", "cat_green_empty", "空栏目");
        GreenTapView tab = openGreen();
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("大模型价格战背后的算力账"));
        assertTrue(shownText(list), shownText(list).contains("银行净息差还能守住吗"));
    }

    @Test
    public void memberOfLevelNineHasNoLogo() throws Exception {
        // Signs in a level 9 member before the tab is opened, so the tab loads with that
        // membership.
        signedInMember("13912345679", 9);
        GreenTapView tab = openGreen();
        ListView list = tab.findViewById(R.id.green_listview);
        waitForClock(() -> list.getAdapter() != null && shownText(list).contains("高净值人群的资产再配置"));
        // The logo is hidden with INVISIBLE, which keeps its space, not with GONE.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.green_logo).getVisibility());
    }
}
