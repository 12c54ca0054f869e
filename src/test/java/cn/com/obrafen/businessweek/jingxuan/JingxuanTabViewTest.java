/*
 * Drives MainActivity's shop tab, reached by clicking the button titled R.string.tab_jingxuan,
 * against the test server, and checks its ad carousel, bottom ad, product sections, and the
 * activities and broadcasts its taps produce. Sections are read from the RecyclerView shang_rv
 * after a forced measure and layout. Each section row has a product_layout whose Integer tag is
 * its show style and whose children are its products. The field main holds the activity the
 * current test built and is read by rows and section, so each test sets it before calling them.
 */
package cn.com.obrafen.businessweek.jingxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.MusicService;
import cn.com.obrafen.businessweek.MyApplication;
import cn.com.obrafen.businessweek.PDFActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.VideoCourseActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TimeZone;

/** The shop tab of MainActivity against the server: ads, product sections and their links. */
@RunWith(RobolectricTestRunner.class)
public class JingxuanTabViewTest extends ServerTestSupport {
    /**
     * Assigned at the start of each test; the view helpers read from it.
     */
    private MainActivity main;


    /**
     * Requiring click listeners finds the tab's own button rather than a plain label with the same
     * text; the search is depth-first and gives the first match or null.
     */
    private static View tabButton(View v, String title) {
        if (v instanceof TextView && v.hasOnClickListeners() && title.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = tabButton(((ViewGroup) v).getChildAt(i), title);
                if (b != null) return b;
            }
        }
        return null;
    }

    private RecyclerView rows() {
        RecyclerView rv = main.findViewById(R.id.shang_rv);
        // Measuring and laying out at exactly 1080 by 20000 px makes the RecyclerView bind its
        // items as children, and the tall height lets rows beyond one screen be bound and read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** Items shown per section, by the section's show style. */
    private Map<Integer, Integer> sections() {
        // Keyed by show style, so entries sort by style number; two rows with the same style keep
        // only the later count, and a row without an Integer tag throws.
        Map<Integer, Integer> out = new TreeMap<Integer, Integer>();
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++) {
            LinearLayout layout = rv.getChildAt(i).findViewById(R.id.product_layout);
            out.put((Integer) layout.getTag(), layout.getChildCount());
        }
        return out;
    }

    private LinearLayout section(int style) {
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++) {
            LinearLayout layout = rv.getChildAt(i).findViewById(R.id.product_layout);
            // Integer.valueOf(style).equals compares by value and returns false for a null tag.
            if (Integer.valueOf(style).equals(layout.getTag())) return layout;
        }
        throw new AssertionError("no section " + style);
    }

    @Test
    public void shopShowsAdsSectionsAndOpensItsPages() throws Exception {
        // A first start: the home loads the ads (and the app info, which clears the old caches); the
        // shop then reads the ads that the home's request left in the cache.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the static CommonApplication.advList, which the home's ad request fills,
        // before the tab is clicked.
        waitUntil("ads loaded", () -> cn.com.obrafen.CommonApplication.advList != null);
        View tab = tabButton(main.getWindow().getDecorView(), main.getString(R.string.tab_jingxuan));
        assertNotNull(tab);
        tab.performClick();
        // Waiting for style 10 to have products means the section data has arrived and been bound.
        waitUntil("sections filled", () -> sections().containsKey(10) && section(10).getChildCount() > 0);

        ViewPager carousel = main.findViewById(R.id.shang_ad1);
        waitUntil("ads shown", () -> carousel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        // The top carousel holds a single ad page.
        assertEquals(1, carousel.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shang_ad2).getVisibility());

        // Without a login there is no FM section; PDF covers, a text list, a feature film, courses.
        Map<Integer, Integer> expected = new TreeMap<Integer, Integer>();
        // Style to product count: styles 6, 8 and 10 show three items and style 9 shows one; style
        // 7 is absent.
        expected.put(6, 3);
        expected.put(8, 3);
        expected.put(9, 1);
        expected.put(10, 3);
        assertEquals(expected, sections());

        // A paid issue's cover, for someone who may not read it, opens the product's info page.
        section(6).getChildAt(0).performClick();
        // The extra ShangchengInfo_type carries the section's style, 6.
        Intent cover = shadowOf(main).getNextStartedActivity();
        assertEquals(ShangchengInfoActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(6, cover.getIntExtra("ShangchengInfo_type", -1));

        // "More" of the text list opens its link.
        ((View) section(8).getParent()).findViewById(R.id.product_more_view).performClick();
        // The more link opens by URL: its data string is the page address on the test server.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/page/licai.html", more.getDataString());

        main.findViewById(R.id.video_enter_im).performClick();
        assertEquals(VideoCourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anFmMemberSeesTheFmCoversAndACoverSendsTheAudioBroadcast() throws Exception {
        // Signs in a member of level 3 before the activity starts.
        signedInMember("13912345673", 3);
        // MainActivity binds the FM player service of this test's application.
        MyApplication.isMusicBound = false;
        // bindService for MusicService is answered with the binder of a service built here, so
        // MainActivity's bind succeeds inside the test.
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(new Intent()));
        // Every media source reports a 60000 ms duration and no preparation delay, so a player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects the shadow of each MediaPlayer as it is created, oldest first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabButton(main.getWindow().getDecorView(), main.getString(R.string.tab_jingxuan)).performClick();
        waitUntil("FM covers", () -> sections().containsKey(7) && section(7).getChildCount() > 0);
        assertEquals(3, section(7).getChildCount());

        section(7).getChildAt(0).performClick();
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The newest broadcast is the one this click sent.
        Intent audio = sent.get(sent.size() - 1);
        assertEquals(MainActivity.ACTION_AUDIO, audio.getAction());
        assertEquals("jingxuan", audio.getStringExtra("from_where"));
        ArticleItem played = (ArticleItem) audio.getSerializableExtra("play_model");
        assertFalse(played.getAudioList().isEmpty());
        // The member whom the shop lets into FM hears the full audio.
        waitUntil("FM plays", () -> !players.isEmpty());
        // The newest player must be playing the first audio URL of the item in the broadcast.
        assertEquals(DataSource.toDataSource(played.getAudioList().get(0).getUrl()), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void aMemberOfLevelTwoOpensAnIssuesPdf() throws Exception {
        // Signs in a member of level 2 before the activity starts.
        signedInMember("13912345674", 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabButton(main.getWindow().getDecorView(), main.getString(R.string.tab_jingxuan)).performClick();
        waitUntil("issue covers", () -> sections().containsKey(6) && section(6).getChildCount() > 0);

        section(6).getChildAt(0).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        ArticleItem issue = (ArticleItem) pdf.getSerializableExtra("pdf_article_item");
        // The item's first page URL is the server's PDF named after the issue id: id 42 would give
        // /media/pdf/zhuankan_42.pdf.
        assertEquals(server.getBaseUrl() + "/media/pdf/zhuankan_" + issue.getArticleId() + ".pdf", issue.getPageUrlList().get(0).getUrl());
    }

    /** Opens the shop tab once the home has loaded the ads. */
    private void openShop() throws Exception {
        // Each test that uses this gets a new activity in main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("ads loaded", () -> cn.com.obrafen.CommonApplication.advList != null);
        tabButton(main.getWindow().getDecorView(), main.getString(R.string.tab_jingxuan)).performClick();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scrollingTheShopDownShowsEverySectionThenTheBottomAd() throws Exception {
        openShop();
        RecyclerView rv = main.findViewById(R.id.shang_rv);
        View ad = main.findViewById(R.id.shang_ad2);
        // Four sections in the adapter and the bottom ad shown before scrolling.
        waitUntil("sections and ad", () -> rv.getAdapter().getItemCount() == 4 && ad.getVisibility() == View.VISIBLE);
        ((View) rv.getParent().getParent()).scrollTo(0, 100000);
        // Waits for the layout that the scroll requests.
        waitUntil("laid out", () -> !rv.isLayoutRequested());
        // After the scroll all four sections are attached as children.
        assertEquals(4, rv.getChildCount());
        // getGlobalVisibleRect is true when any part of the ad lies inside the window.
        assertTrue(ad.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void theBottomAdShowsTheDayItStarts() throws Exception {
        openShop();
        TextView time = main.findViewById(R.id.shang_ad2_time);
        // The text is set once the ad data has arrived.
        waitUntil("ad shown", () -> time.getText().length() > 0);
        // The ad starts at 1793408000 s: 31 October 2026 (UTC).
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("2026.10.3"));
    }

    @Test
    public void theBottomAdShowsItsStartInTwentyFourHours() throws Exception {
        // The default time zone is shared by the whole process, so it is saved here and restored
        // in finally for the tests that follow.
        TimeZone before = TimeZone.getDefault();
        // In UTC the shown time is fixed whatever zone the machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openShop();
            TextView time = main.findViewById(R.id.shang_ad2_time);
            waitUntil("ad shown", () -> time.getText().length() > 0);
            // 1793408000 s is 00:53:20 UTC, which a 12-hour clock would show as 12:53:20.
            assertEquals("2026.10.31 00:53:20", time.getText().toString());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
