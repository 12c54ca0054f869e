/*
 * Tests drive MainActivity's bookstore tab under Robolectric against the server from
 * ServerTestSupport, checking its rows, cover taps, the floating ad, the carousel, the guide and
 * book downloads. Tests that need a user call signIn before openStore. openStore fills the main
 * and rows fields that the row helpers read. Because Robolectric runs no real layout pass, every
 * row lookup first calls layout, so the RecyclerView has bound child views to inspect. Results are
 * read from the intents recorded by shadowOf(main), from toasts and from what the server records.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.BookListActivity;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.epub.EpubActivity;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.util.CacheFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The bookstore tab of MainActivity against the stand-in server: rows, covers, downloads. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreViewTest extends ServerTestSupport {
    /**
     * The activity under test, set by openStore or directly by a test; openTab and every intent
     * check read it.
     */
    private MainActivity main;
    /**
     * The bookstore RecyclerView; while it is still null, rowNames returns an empty list, so
     * waitUntil can poll it from the start.
     */
    private RecyclerView rows;

    /** Signs a user in (the app's saved login) who owns the given books. */
    private void signIn(String... owned) {
        // Every call registers the same phone number, and each test calls signIn at most once.
        String uid = server.addUser("0086", "13900000009", "secret1");
        // Ids are passed to the server exactly as given, such as both "5001" and "book_5002" in
        // the first test.
        for (String id : owned) server.setPurchased(uid, id);
        UserInfo user = signedInUser(uid);
        UserUtils.saveLoginUser(context, user);
    }


    /** Starts MainActivity, opens the bookstore tab and waits for its server rows. */
    private void openStore() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the tab bar exists
        // before openTab searches the window.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTab(R.string.tab_bookstore);
        rows = main.findViewById(R.id.bookstore_rv);
        // Waits for the server-fed "畅销排行" row, since the first row ("我的图书馆") alone does not show
        // that the server answered.
        waitUntil("bookstore rows", () -> rowNames().contains("畅销排行"));
    }

    /** Taps the tab button with this title, as the user does. */
    private void openTab(int title) {
        View button = tabButton(main.getWindow().getDecorView(), main.getString(title));
        assertNotNull("tab " + main.getString(title), button);
        button.performClick();
    }

    /**
     * Depth-first search for the first clickable TextView whose text equals the title; it returns
     * null if none is found, which openTab turns into a failure naming the tab.
     */
    private static View tabButton(View v, String title) {
        // hasOnClickListeners skips plain labels that only show the same text.
        if (v instanceof TextView && v.hasOnClickListeners() && title.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = tabButton(((ViewGroup) v).getChildAt(i), title);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * A RecyclerView makes child views only during layout, so this measures and lays it out at
     * 1080 by 20000 pixels; the large height lets rows far down be bound as children too.
     */
    private void layout() {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
    }

    /**
     * Lays out again on each call so rows bound since the last poll are seen; the names come back
     * in child order.
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<String>();
        if (rows == null) return names;
        layout();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Children without a book_tagname view add no name.
            TextView name = rows.getChildAt(i).findViewById(R.id.book_tagname);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The row whose name is shown as given. */
    private View row(String name) {
        layout();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.book_tagname);
            if (t != null && name.contentEquals(t.getText())) return rows.getChildAt(i);
        }
        // Failing here names the missing row instead of handing null to the caller.
        throw new AssertionError("no row " + name);
    }

    /**
     * The number of covers is the child count of the row's book_layout.
     */
    private static int covers(View row) {
        return ((LinearLayout) row.findViewById(R.id.book_layout)).getChildCount();
    }

    private static void clickCover(View row, int index) {
        ((ViewGroup) row.findViewById(R.id.book_layout)).getChildAt(index).performClick();
    }

    @Test
    public void rowsShowLibraryAndServerRowsAndMoreOpensTheList() throws Exception {
        // Two owned books, so the library row must show exactly two covers.
        signIn("5001", "book_5002");
        openStore();
        List<String> names = rowNames();
        assertEquals("我的图书馆", names.get(0));
        assertTrue(names.toString(), names.contains("新书上架"));
        assertEquals(2, covers(row("我的图书馆")));
        assertEquals(3, covers(row("新书上架")));

        // The more button of the "畅销排行" row must open BookListActivity with that row's tag name
        // and title as extras.
        row("畅销排行").findViewById(R.id.book_more).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("book_hot", list.getStringExtra("booklist_tagname"));
        assertEquals("畅销排行", list.getStringExtra("booklist_name"));

        // A signed-in user's cover of a book not owned opens its product page, not the reader.
        clickCover(row("新书上架"), 0);
        // The first "新书上架" cover is book 5011, which this user does not own.
        assertEquals(server.getBaseUrl() + "/page/book/5011.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void carouselFloatingAdOnceADayAndGuides() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the ad list before opening the tab, so the floating ad has data when the store
        // appears.
        waitUntil("ads loaded", () -> cn.com.obrafen.CommonApplication.advList != null);
        openTab(R.string.tab_bookstore);
        // The floating ad: its picture and a close button over the screen.
        assertEquals(View.VISIBLE, main.floatLayout.getVisibility());
        // Two children: the ad picture and, at index 1, the close button tapped next.
        assertEquals(2, main.floatLayout.getChildCount());
        main.floatLayout.getChildAt(1).performClick();
        assertEquals(View.GONE, main.floatLayout.getVisibility());

        rows = main.findViewById(R.id.bookstore_rv);
        waitUntil("bookstore rows", () -> rowNames().contains("畅销排行"));
        // The carousel is the row after the library, with the two bookstore ads.
        androidx.viewpager.widget.ViewPager pager = rows.getChildAt(1).findViewById(R.id.viewpager);
        assertNotNull(pager);
        // Integer division by 10000 must give 2, so the count lies in 20000 to 29999; for example
        // 20000 / 10000 = 2.
        assertEquals(2, pager.getAdapter().getCount() / 10000);

        // Three guide steps, one tap each, then the overlay stays closed.
        for (int step = 1; step <= 3; step++) {
            // Each guide step shows the overlay with a single child, which one tap on the overlay
            // dismisses.
            waitUntil("guide " + step, () -> main.floatLayout.getVisibility() == View.VISIBLE);
            assertEquals(1, main.floatLayout.getChildCount());
            main.floatLayout.performClick();
            // Lays the rows out again before the next step is awaited.
            layout();
        }
        assertEquals(View.GONE, main.floatLayout.getVisibility());

        // Within 24 hours the floating ad does not come back.
        openTab(R.string.tab_home);
        openTab(R.string.tab_bookstore);
        // Runs pending main-thread work, so a delayed show would already have happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.floatLayout.getVisibility());
        // A day later (the ad last shown 25 h ago) it shows again.
        UserUtils.saveStringPref(context, "float_adv_last_show_time", (System.currentTimeMillis() - 25 * 3600 * 1000L) + "");
        openTab(R.string.tab_home);
        openTab(R.string.tab_bookstore);
        assertEquals(View.VISIBLE, main.floatLayout.getVisibility());
        assertEquals(2, main.floatLayout.getChildCount());
    }

    @Test
    public void aThirdCarouselAdShowsWhenTheStoreIsOpenedAgain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("ads loaded", () -> CommonApplication.advList != null);
        openTab(R.string.tab_bookstore);
        rows = main.findViewById(R.id.bookstore_rv);
        waitUntil("bookstore rows", () -> rowNames().contains("畅销排行"));
        // The ads are read again with one more carousel ad.
        List<AdvList.AdvItem> ads = new ArrayList<AdvList.AdvItem>(CommonApplication.advList.getAdvMap().get(AdvList.EPUB_CHANGING_ADV));
        ads.add(ads.get(0));
        CommonApplication.advList.getAdvMap().put(AdvList.EPUB_CHANGING_ADV, ads);
        openTab(R.string.tab_home);
        openTab(R.string.tab_bookstore);
        // The store reloads: the carousel row has one row of three dots over the pager.
        ViewPager[] shown = new ViewPager[1];
        // Polls adapter position 1, the carousel row after the library row; the pager goes in a
        // one-element array because a lambda cannot assign a local, and the pager's parent must
        // hold the pager plus a dot row of three.
        waitUntil("three carousel dots", () -> rowNames().contains("畅销排行") && rows.findViewHolderForAdapterPosition(1) != null
                && (shown[0] = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewpager)) != null
                && ((ViewGroup) shown[0].getParent()).getChildCount() == 2
                && ((ViewGroup) ((ViewGroup) shown[0].getParent()).getChildAt(1)).getChildCount() == 3);
        ViewPager pager = shown[0];
        assertEquals(3, pager.getAdapter().getCount() / 10000);
        // The third page lights the third dot.
        ViewGroup dots = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
        // Jumps two pages ahead without animation, from the first ad to the third.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false);
        // Drawables are compared by constant state, since each getDrawable call returns a separate
        // instance.
        assertEquals(main.getDrawable(R.drawable.dot).getConstantState(), dots.getChildAt(2).getBackground().getConstantState());
    }

    @Test
    public void withoutLoginTheLibraryRowInvitesAndACoverOpensTheProductPage() throws Exception {
        openStore();
        View library = row("我的图书馆");
        // Without a login the library row hides its more button.
        assertEquals(View.GONE, library.findViewById(R.id.book_more).getVisibility());
        clickCover(row("新书上架"), 0);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        // Only the product-page prefix is checked, not which book it is.
        assertTrue(product.getDataString(), product.getDataString().startsWith(server.getBaseUrl() + "/page/book/"));
    }

    @Test
    public void anOwnedBookDownloadsUnzipsAndOpensTheReader() throws Exception {
        signIn("5001");
        openStore();
        clickCover(row("我的图书馆"), 0);
        // peek leaves the intent in place for the getNextStartedActivity call that follows.
        waitUntil("reader opened", () -> peekStarted() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("5001", reader.getStringExtra("epub_id"));
        // epub_path names the downloaded file; opening it as a zip and finding these entries shows
        // a complete EPUB container.
        File book = new File(reader.getStringExtra("epub_path"));
        try (ZipFile epub = new ZipFile(book)) {
            assertNotNull(epub.getEntry("META-INF/container.xml"));
            assertNotNull(epub.getEntry("OEBPS/content.opf"));
        }
    }

    @Test
    public void aPartlyDownloadedBookResumesWithARangeRequest() throws Exception {
        signIn("5001");
        openStore();
        // An earlier download stopped after the first half of the server's file.
        String link = server.getBaseUrl() + "/media/book/5001.epub";
        // The ".part" file beside the book's cache path holds the partial download to resume.
        File part = new File(CacheFileUtils.getBookPath(link) + ".part");
        part.getParentFile().mkdirs();
        int half;
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            byte[] whole = in.readAllBytes();
            // Half rounds down; for example a 1001-byte file leaves 500 bytes, and the resume must
            // start at byte 500.
            half = whole.length / 2;
            Files.write(part.toPath(), java.util.Arrays.copyOf(whole, half));
        }
        clickCover(row("我的图书馆"), 0);
        waitUntil("reader opened", () -> peekStarted() != null);
        // The server records the Range header it got together with its 206 Partial Content reply.
        assertEquals("bytes=" + half + "- 206", server.lastBookRange());
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), reader.getComponent().getClassName());
        try (ZipFile epub = new ZipFile(reader.getStringExtra("epub_path"))) {
            assertNotNull(epub.getEntry("OEBPS/content.opf"));
        }
    }

    private Intent peekStarted() {
        return shadowOf(main).peekNextStartedActivity();
    }

    @Test
    public void aFailedDownloadOpensNoReader() throws Exception {
        signIn("5001");
        openStore();
        // The server stops after the store has loaded, so only the download fails.
        server.stop();
        clickCover(row("我的图书馆"), 0);
        waitUntil("failure shown", () -> "下载失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(peekStarted());
    }

    @Test
    public void aBookWithTheWrongPasswordOpensNoReader() throws Exception {
        signIn("5001");
        // The download succeeds, but this password does not match, so opening the book fails with
        // a toast and no reader starts.
        server.setBookPassword("5001", "not-the-md5");
        openStore();
        clickCover(row("我的图书馆"), 0);
        waitUntil("failure shown", () -> "图书打开失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(peekStarted());
    }
}
