/*
 * Tests EpubActivity on a book fetched from the test server. The book helper downloads the
 * server's zip, unpacks it with HashUtil's hash of the book name, and repacks it as an .epub whose
 * path goes in the intent. Other helpers find the ReflowableControl in the view tree, read its
 * first child as the shown page, and send touch down/up pairs at a fraction of its width. In these
 * tests the middle opens the menu and the right edge turns the page. The tests cover the contents,
 * progress, font size, line spacing, page transition, colour themes and brightness. They also
 * check that the position and settings come back when the activity is destroyed and reopened with
 * the same path.
 */
package cn.com.obrafen.businessweek.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.drararel.util.HashUtil;
import cn.com.obrafen.breakpoint.ZipUtil;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.request.ServerTestSupport;

import com.syrevan.epub.ReflowableControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** EpubActivity reading a book of the server: contents, settings, progress and the kept position. */
@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest extends ServerTestSupport {

    /** The book as the bookstore prepares it: the server's zip, opened with its password and packed as an .epub. */
    private String book(String name) throws Exception {
        // Files go in the app's cache directory, and REPLACE_EXISTING lets a repeated call for the
        // same name overwrite the earlier zip.
        File zip = new File(context.getCacheDir(), name + ".zip");
        try (InputStream in = new URL(server.getBaseUrl() + "/media/book/" + name + ".epub").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The unpack directory is the name plus an underscore: for 5001 that gives cache/5001_,
        // next to cache/5001.epub.
        String dir = context.getCacheDir() + File.separator + name + "_";
        String epub = context.getCacheDir() + File.separator + name + ".epub";
        ZipUtil.unzip(zip.getPath(), dir, HashUtil.hash(name));
        ZipUtil.zip(dir, epub, null);
        return epub;
    }

    private ActivityController<EpubActivity> open(String path) {
        // epub_id and epub_name are fixed, so this helper matches only book 5001; the name is what
        // the menu title must show.
        Intent intent = new Intent(context, EpubActivity.class)
                .putExtra("epub_path", path).putExtra("epub_id", "5001").putExtra("epub_name", "中国经济的下一个十年");
        ActivityController<EpubActivity> c = Robolectric.buildActivity(EpubActivity.class, intent).setup();
        // 100 ms of clock lets the reader lay out and show its first page before the test reads
        // it.
        idle(100);
        return c;
    }

    /** The settings buttons drop a press within 500 ms (wall clock) of the last one. */
    private static void pastRepeatGuard() throws InterruptedException {
        // Uses a real sleep because idling the looper would not move wall time; 510 ms clears the
        // 500 ms window by 10 ms.
        Thread.sleep(510);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A depth-first search that returns the first ReflowableControl in the tree, or null if there
     * is none.
     */
    private static ReflowableControl reader(View v) {
        if (v instanceof ReflowableControl) return (ReflowableControl) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ReflowableControl r = reader(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static TextView page(EpubActivity a) {
        // Reads the shown page as the control's first child, cast to TextView.
        return (TextView) reader(a.getWindow().getDecorView()).getChildAt(0);
    }

    /** A tap in the middle of the page (the menu). */
    private static void tapMiddle(EpubActivity a) {
        tap(a, 0.5f);
    }

    /** A tap at this fraction of the page's width. */
    private static void tap(EpubActivity a, float across) {
        ReflowableControl r = reader(a.getWindow().getDecorView());
        // Both events share one uptime base, and the up event comes 50 ms after the down.
        long t = SystemClock.uptimeMillis();
        // x is a fraction of the width, so 0.95 on a control 1080 wide gives 1026; y is always the
        // vertical middle.
        float x = r.getWidth() * across, y = r.getHeight() / 2f;
        // The events go straight to the control rather than through the window.
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void contentsJumpToAChapterAndThePositionIsKeptForTheNextOpening() throws Exception {
        // Each test downloads and repacks its own copy of the book.
        String path = book("5001");
        ActivityController<EpubActivity> c = open(path);
        EpubActivity a = c.get();
        // The failure message is the page text, so a wrong opening page shows what was actually
        // displayed.
        assertTrue(page(a).getText().toString(), page(a).getText().toString().startsWith("前言"));

        tapMiddle(a);
        assertEquals("中国经济的下一个十年", ((TextView) a.findViewById(R.id.epub_title_tv)).getText().toString());
        a.findViewById(R.id.epub_toc_ll).performClick();
        RecyclerView toc = a.findViewById(R.id.epub_toc_rv);
        // The contents list is measured and laid out by hand at 1080 by 10000 so that every row
        // gets a child view; without this, getChildAt(2) would find nothing.
        toc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        toc.layout(0, 0, 1080, 10000);
        // The book's contents have four entries.
        assertEquals(4, toc.getAdapter().getItemCount());
        // The third entry's title is the text the jumped-to page must begin with.
        TextView third = toc.getChildAt(2).findViewById(R.id.epub_toc_title);
        String chapter = third.getText().toString();
        third.performClick();
        idle(100);
        String chapterStart = page(a).getText().toString();
        assertTrue(chapterStart.startsWith(chapter));
        // The next page of that chapter (a tap at the right edge).
        tap(a, 0.95f);
        // This page, one after the chapter start, is the position that must come back when the
        // book is reopened.
        String kept = page(a).getText().toString();
        assertNotEquals(chapterStart, kept);

        // Progress: the bar of the menu shows how far the reader is.
        tapMiddle(a);
        a.findViewById(R.id.epub_progress_ll).performClick();
        SeekBar progress = findProgress(a.getWindow().getDecorView());
        // After a chapter jump and a page turn, the progress must be above zero.
        assertTrue(progress.getProgress() > 0);

        // Ends the activity the way the system would, so that it stores its position before the
        // reopen.
        c.pause().stop().destroy();
        // Reopening with the same path must land on the kept page, not on the opening one.
        EpubActivity again = open(path).get();
        assertEquals(kept, page(again).getText().toString());
    }

    private static SeekBar findProgress(View v) {
        // Skips the brightness bar, which is also a SeekBar, and any hidden bars, so the visible
        // progress bar is the one found.
        if (v instanceof SeekBar && v.getId() != R.id.light_seekbar && v.getVisibility() == View.VISIBLE) return (SeekBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SeekBar s = findProgress(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    @Test
    public void settingsChangeFontSpacingTransitionThemesAndBrightnessAndAreKept() throws Exception {
        String path = book("5001");
        ActivityController<EpubActivity> c = open(path);
        EpubActivity a = c.get();
        tapMiddle(a);
        a.findViewById(R.id.epub_setting_ll).performClick();
        // The click that opened settings also falls under the repeat guard, so the test waits
        // before pressing the first setting button.
        pastRepeatGuard();
        float size = page(a).getTextSize();
        a.findViewById(R.id.epub_fontsize_add_tv).performClick();
        float bigger = page(a).getTextSize();
        // The page view's text size must grow at once, with no looper idling.
        assertTrue(bigger > size);
        pastRepeatGuard();
        float lineSpacing = page(a).getLineSpacingMultiplier();
        a.findViewById(R.id.epub_linespace_add_iv).performClick();
        assertTrue(page(a).getLineSpacingMultiplier() > lineSpacing);
        a.findViewById(R.id.epub_page_none_tv).performClick();

        int day = page(a).getCurrentTextColor();
        pastRepeatGuard();
        a.findViewById(R.id.epub_night_tv).performClick();
        int night = page(a).getCurrentTextColor();
        // The night theme changes the text colour, and eye protection changes it again.
        assertNotEquals(day, night);
        pastRepeatGuard();
        a.findViewById(R.id.epub_eyeprotect_tv).performClick();
        assertNotEquals(night, page(a).getCurrentTextColor());

        SeekBar light = a.findViewById(R.id.light_seekbar);
        // Calls the listener directly, in the order a drag would, because the bar receives no
        // touch here.
        SeekBar.OnSeekBarChangeListener l = shadowOf(light).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(light);
        l.onProgressChanged(light, 30, true);
        l.onStopTrackingTouch(light);
        // The test expects progress 30 to become 0.3f, which is progress divided by 100, in the
        // window's screenBrightness.
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        c.pause().stop().destroy();
        EpubActivity again = open(path).get();
        assertEquals(bigger, page(again).getTextSize(), 0.01f);
        // The transition "none" is kept too: the next page shows at once; "slide" slides it in.
        tap(again, 0.95f);
        // With no transition kept from the first run, a page turn leaves no animation on the page.
        assertNull(page(again).getAnimation());
        again.findViewById(R.id.epub_page_slide_tv).performClick();
        tap(again, 0.95f);
        // Choosing slide after the reopen makes the next turn set an animation.
        assertNotNull(page(again).getAnimation());
    }

    @Test
    public void aTapOnContentsInTheMenuOpensTheContents() throws Exception {
        EpubActivity a = open(book("5001")).get();
        tapMiddle(a);
        idle(100);
        // A touch on the contents entry is used rather than performClick; after it, the activity
        // must still be open and the contents list shown.
        tap(a.findViewById(R.id.epub_toc_ll));
        idle(100);
        assertTrue(!a.isFinishing());
        assertTrue(a.findViewById(R.id.epub_toc_rv).isShown());
    }
}
