/*
 * Robolectric tests of the video-course screen, a ShareTapView with a package tab and a
 * single-course tab, hosted either in VideoCourseActivity or in MainActivity's share tab, against
 * the test server. freshPlayer and releasePlayer reset process-wide state, namely the read cache
 * and the player statics, and give every media source a 60-second length. This lets playback work
 * without real files. row binds one adapter row at a fixed width and returns its
 * VideoCourseViewHolder, and playing reads what the shared MediaPlayer is playing. The tests cover
 * trial versus full playback by purchase state, the VIP and purchase entries, the share popup and
 * topic link, the login gate on my purchases, and that the lists keep their rows when the tab is
 * shown again.
 */
package cn.com.obrafen.businessweek.tab.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.view.ShareTapView;
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseViewHolder;
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoCoursePresenter;
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseView;
import cn.com.obrafen.businessweek.videocourse.MyVideoCourseActivity;
import cn.com.obrafen.businessweek.videocourse.TopicVideoCourseActivity;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.util.ArticleReadCache;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.vip.VipOpenActivity;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

/** The video-course screen (ShareTapView in VideoCourseActivity): package and single courses, against the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoCourseActivityTest extends ServerTestSupport {

    /**
     * Runs before each test, because ArticleReadCache and JZVideoPlayer are statics that would
     * otherwise carry one test's purchases and player into the next.
     */
    @Before
    public void freshPlayer() {
        // What this process remembers of earlier tests (bought/trial-seen marks, the player).
        ArticleReadCache.INSTANCE.clear();
        // Stops any video a previous test left playing, so playing() sees only this test's
        // playback.
        JZVideoPlayer.releaseAllVideos();
        // The user already agreed to play over mobile data.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        // Every video the server names is a playable 60 s stream for the MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The shared player is a static of the SDK: later tests must not find this one playing. */
    @org.junit.After
    public void releasePlayer() {
        // Releases again after each test, so a player started here is not found by the next test.
        JZVideoPlayer.releaseAllVideos();
    }

    /** What the player's MediaPlayer plays, checked to be playing. */
    private String playing() {
        // JZMediaManager's single media interface is a JZMediaSystem holding the MediaPlayer; if
        // none was created, the check below fails.
        android.media.MediaPlayer player = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        // Fails unless something is playing, so callers compare the source of real playback, not a
        // stale one.
        assertTrue("playing", player != null && player.isPlaying());
        // Returns the data source the shadow recorded; callers compare its string with
        // video(path).
        return shadowOf(player).getDataSource().toString();
    }

    private DataSource video(String path) {
        // Builds the DataSource from the server's base URL, so it matches the absolute address the
        // player was given.
        return DataSource.toDataSource(server.getBaseUrl() + path);
    }

    private VideoCourseActivity start() {
        // An empty Intent: the screen needs no extras to load both tabs.
        return Robolectric.buildActivity(VideoCourseActivity.class, new Intent()).setup().get();
    }

    /**
     * Both tabs and the my-purchases pages use the same list id, so one helper finds the list in
     * any of them.
     */
    private static ListView list(View page) {
        return page.findViewById(R.id.video_course_listview);
    }

    /** The row of the list's adapter at position (headers included), bound as the list would. */
    static VideoCourseViewHolder row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Gets the row from the adapter directly rather than from the ListView's children, so it
        // works whether or not the list has laid that position out.
        View view = adapter.getView(position, null, list);
        // Fixes the width at 720 px and lets the height follow the content. Once laid out, the
        // row's child views have real sizes before it is clicked or checked.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 720, view.getMeasuredHeight());
        // The adapter keeps the row's VideoCourseViewHolder in the view's tag.
        return (VideoCourseViewHolder) view.getTag();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String login() {
        // Signs in a fresh user under a fixed number and returns the id that the server uses for
        // purchases and orders.
        return signInNewUser("13900000008");
    }

    @Test
    public void packageTabShowsSeriesBlockAndSingleTabShowsCourses() throws Exception {
        VideoCourseActivity activity = start();
        ShareTapView tap = activity.shareTapView;
        ListView packages = list(tap.getVideoPackageCourseView());
        // A count above 1 means rows beyond the header have arrived from the server.
        waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 1);
        assertEquals(View.VISIBLE, tap.getVideoPackageCourseView().getVisibility());
        // header + the series block + 5 courses
        assertEquals(1 + 1 + 5, packages.getAdapter().getCount());
        VideoCourseViewHolder series = row(packages, 1);
        // With no purchases, the header shows "暂无已购".
        assertEquals("暂无已购", text(packages.getAdapter().getView(0, null, packages), R.id.my_purchase_video_num_tv));
        assertEquals(View.VISIBLE, series.serialView.getVisibility());
        assertEquals("视频课系列课", series.serialTitle.getText().toString());
        assertEquals("¥595", series.serialPriceInfoText.getText().toString());
        assertEquals(View.VISIBLE, series.serialPriceInfoImage.getVisibility());
        // Nothing is bought, so the price and its image show and the bought label stays hidden.
        assertEquals(View.GONE, series.serialBuyedText.getVisibility());

        android.view.ViewGroup tabs = tap.findViewById(R.id.radio_group);
        assertEquals("精彩演讲", text(tabs.getChildAt(1), R.id.tap_tv));
        // Tab 1 switches to the single courses; the package tab is hidden with INVISIBLE, not
        // GONE.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, tap.getVideoStoreView().getVisibility());
        assertEquals(View.INVISIBLE, tap.getVideoPackageCourseView().getVisibility());
        ListView singles = list(tap.getVideoStoreView());
        waitFor(() -> singles.getAdapter() != null && singles.getAdapter().getCount() > 1);
        // In this list, positions 2, 3 and 4 are the courses the tests use as 1026, 1027 and 1028;
        // position 2 is "读懂财报的十堂课".
        VideoCourseViewHolder first = row(singles, 2);
        assertEquals("读懂财报的十堂课", first.title.getText().toString());
        assertEquals("精品课", first.labelText.getText().toString());
        assertNotNull(first.videoPlayer);
    }

    /** The single-course tab's list, loaded. */
    private ListView singles(VideoCourseActivity activity) throws InterruptedException {
        ListView singles = list(activity.shareTapView.getVideoStoreView());
        // Waits for more than two items, so the course rows starting at position 2 exist.
        waitFor(() -> singles.getAdapter() != null && singles.getAdapter().getCount() > 2);
        return singles;
    }

    /** Presses the row's play button and runs the looper a little. */
    private static void play(VideoCourseViewHolder row) {
        // Pressing the start button starts playback; idling the main looper lets the prepare and
        // start steps run.
        row.videoPlayer.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nonMemberGetsTheTrialWithItsTipAndTheCoverOffersVipAndPurchase() throws Exception {
        // Signed in, but neither a member nor a buyer of this course.
        login();
        VideoCourseActivity activity = start();
        VideoCourseViewHolder course = row(singles(activity), 3); // 宏观经济入门
        assertEquals("宏观经济入门", course.title.getText().toString());
        play(course);
        // Without a purchase, course 1027 plays its preview file, not the full video.
        assertEquals(video("/media/video/1027_preview.mp4").toString(), playing());
        assertEquals(View.VISIBLE, course.tryPlayTipRootView.getVisibility());
        // The trial tip tells the viewer how long the trial is and points to buying.
        assertEquals("试看90精彩内容，观看完整版请 购买", text(course.tryPlayTipRootView, R.id.video_try_play_tip_tv));

        // Tapping the trial tip shows the cover, which carries the purchase offers.
        course.tryPlayTipRootView.performClick();
        assertEquals(View.VISIBLE, course.coverRootView.getVisibility());
        TextView buy = course.coverRootView.findViewById(R.id.direct_purchase_video_tv);
        TextView vip = course.coverRootView.findViewById(R.id.vip_purchase_video_tv);
        // The full price (109) and the VIP price (54) are shown as two separate offers.
        assertEquals("109元购买此视频", buy.getText().toString());
        assertEquals("开通VIP 立享54元购", vip.getText().toString());

        // The VIP offer opens the VIP page; the direct purchase opens the purchase pop-up instead.
        vip.performClick();
        assertEquals(VipOpenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        buy.performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPurchasePopActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase page's URL names the course by articleid=1027.
        assertTrue(purchase.getStringExtra("url").contains("articleid=1027"));
        // the purchase page loads that address and closes on web/close
        VideoPurchasePopActivity page = Robolectric.buildActivity(VideoPurchasePopActivity.class, purchase).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.active_webview);
        assertEquals(purchase.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Any other slate link leaves the purchase page open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "slate://web/other");
        assertTrue(!page.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "slate://web/close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void boughtCoursePlaysTheFullVideo() throws Exception {
        String uid = login();
        // The purchase is recorded on the server before the screen starts, so the list loads with
        // course 1026 already bought.
        server.setPurchased(uid, "course_1026");
        VideoCourseActivity activity = start();
        VideoCourseViewHolder course = row(singles(activity), 2);
        assertEquals("读懂财报的十堂课", course.title.getText().toString());
        play(course);
        // A bought course plays the full file, and neither the trial tip nor the cover is shown.
        assertEquals(video("/media/video/1026.mp4").toString(), playing());
        assertEquals(View.GONE, course.tryPlayTipRootView.getVisibility());
        assertEquals(View.GONE, course.coverRootView.getVisibility());
        // the purchases header counts it
        ListView singles = list(activity.shareTapView.getVideoStoreView());
        // The header is updated by a later load, so the test waits for "已购1节" instead of asserting
        // at once.
        waitFor(() -> "已购1节".equals(text(singles.getAdapter().getView(0, null, singles), R.id.my_purchase_video_num_tv)));
    }

    @Test
    public void virtualMoneyPaymentRefusedForWantOfBalance() throws Exception {
        String uid = login();
        VideoCourseActivity activity = start();
        VideoCourseView page = activity.shareTapView.getVideoStoreView();
        VideoCourseViewHolder course = row(singles(activity), 4); // 个人理财实战营
        // Calls the presenter's purchase directly for course 1028; the fresh user has no balance,
        // so the server refuses it.
        new VideoCoursePresenter(page).purchaseArticle("course_1028", "1028", course);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The refused order is recorded but stays "unpaid" (it is this user's first order).
        assertEquals("unpaid", server.getState().orders(uid).get(0).get("status").getAsString());
        play(course);
        // A failed payment does not unlock the course: playing still gives the 1028 preview.
        assertEquals("still the trial", video("/media/video/1028_preview.mp4").toString(), playing());
    }

    @Test
    public void shareAndTopicLinkOfARow() throws Exception {
        VideoCourseActivity activity = start();
        VideoCourseViewHolder course = row(singles(activity), 2);
        assertEquals(View.VISIBLE, course.shareImage.getVisibility());
        course.shareImage.performClick();
        // The share popup is reached through the application's shadow, which keeps the latest
        // PopupWindow shown.
        android.widget.PopupWindow share = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue("share popup shown", share != null && share.isShowing());
        // Dismissed so the popup does not outlast this check.
        share.dismiss();
        assertEquals(View.VISIBLE, course.moreTag.getVisibility());
        assertEquals("更多 视频课 相关视频课", text(course.moreTag, R.id.video_more_tag_tv));
        // the topic name in its column's colour
        android.text.Spanned tag = (android.text.Spanned) ((TextView) course.moreTag.findViewById(R.id.video_more_tag_tv)).getText();
        // In "更多 视频课 相关视频课", characters 4 to 5 lie inside the topic name "视频课". The last span
        // there is the one drawn on top, so its colour is the one checked.
        android.text.style.ForegroundColorSpan[] colour = tag.getSpans(4, 5, android.text.style.ForegroundColorSpan.class);
        assertEquals(android.graphics.Color.rgb(230, 81, 0), colour[colour.length - 1].getForegroundColor());
        course.moreTag.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicVideoCourseActivity.class.getName(), topic.getComponent().getClassName());
        // The topic link passes the column's category in the "tag" extra, here "cat_14".
        assertEquals("cat_14", topic.getStringExtra("tag"));
        TopicVideoCourseActivity screen = Robolectric.buildActivity(TopicVideoCourseActivity.class, topic).setup().get();
        assertNotNull(screen);
    }

    @Test
    public void myPurchasesAsksForLoginThenOpensBothTabs() throws Exception {
        // Not signed in: the my-purchases button sends the user to the login screen first.
        VideoCourseActivity activity = start();
        activity.shareTapView.getBuyInfoIm().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String uid = login();
        // Buying the series before the second press fills the series tab of my purchases.
        server.setPurchased(uid, "series_cat_14");
        activity.shareTapView.getBuyInfoIm().performClick();
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoCourseActivity.class.getName(), mine.getComponent().getClassName());
        MyVideoCourseActivity my = Robolectric.buildActivity(MyVideoCourseActivity.class, mine).setup().get();
        android.view.ViewGroup tabs = my.findViewById(R.id.radio_group);
        android.view.ViewGroup content = my.findViewById(R.id.tab_content_view);
        // The content holds both tab pages as children: 0 for series and 1 for single videos.
        ListView serial = list(content.getChildAt(0));
        ListView videos = list(content.getChildAt(1));
        // Both lists load separately, so the test waits for both before counting.
        waitFor(() -> serial.getAdapter() != null && serial.getAdapter().getCount() > 0
                && videos.getAdapter() != null && videos.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
        assertEquals(1, serial.getAdapter().getCount());
        // One bought series, and five videos listed under my purchases.
        assertEquals(5, videos.getAdapter().getCount());
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        // Switching to tab 1 hides the series page with INVISIBLE.
        assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
    }

    /**
     * Depth-first search for the first TextView whose text matches and that has a click listener;
     * the tests use it to press bottom tabs by label.
     */
    private static View findText(View view, String text) {
        // Requiring a click listener skips plain labels that carry the same text as the tab.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first ShareTapView under view; null when none is found.
     */
    private static ShareTapView findShareTap(View view) {
        if (view instanceof ShareTapView) return (ShareTapView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ShareTapView found = findShareTap(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shareTabOfMainActivityLoadsTheCourses() throws Exception {
        cn.com.obrafen.businessweek.MainActivity main = Robolectric.buildActivity(cn.com.obrafen.businessweek.MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // MainActivity builds the share tab view up front, so it is found before its tab is
        // pressed.
        ShareTapView tap = findShareTap(root);
        assertNotNull(tap);
        findText(root, main.getString(R.string.tab_share)).performClick();
        // Pressing the share tab makes the view visible and starts loading the courses.
        assertEquals(View.VISIBLE, tap.getVisibility());
        ListView packages = list(tap.getVideoPackageCourseView());
        waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 1);
        assertEquals("视频课系列课", row(packages, 1).serialTitle.getText().toString());
    }

    @Test
    public void coursesStayWhenTheTabIsShownAgain() throws Exception {
        cn.com.obrafen.businessweek.MainActivity main = Robolectric.buildActivity(cn.com.obrafen.businessweek.MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        ShareTapView tap = findShareTap(root);
        findText(root, main.getString(R.string.tab_share)).performClick();
        ListView packages = list(tap.getVideoPackageCourseView());
        ListView singles = list(tap.getVideoStoreView());
        // 7 is the full package list (header, series block and five courses); the single-course
        // list needs more than its first two rows.
        waitFor(() -> packages.getAdapter().getCount() == 7 && singles.getAdapter().getCount() > 2);
        int courses = singles.getAdapter().getCount();
        // A one-element array gives the anonymous observer a counter it can change.
        int[] reloads = {0};
        android.database.DataSetObserver counter = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        };
        // One observer on both adapters counts changes to either.
        packages.getAdapter().registerDataSetObserver(counter);
        singles.getAdapter().registerDataSetObserver(counter);
        findText(root, main.getString(R.string.tab_home)).performClick();
        findText(root, main.getString(R.string.tab_share)).performClick();
        // At least two notifications after the tab is shown again mean the lists were refreshed.
        waitFor(() -> reloads[0] >= 2);
        // The refresh replaces the rows instead of appending them, so both counts stay the same.
        assertEquals(7, packages.getAdapter().getCount());
        assertEquals(courses, singles.getAdapter().getCount());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void memberCoverShowsItsWholeLabel() throws Exception {
        // Signs in as a member, so the cover shows the member offer instead of the plain price.
        signedInMember("13900000009", 2);
        VideoCourseViewHolder course = row(singles(start()), 3); // 宏观经济入门
        play(course);
        course.tryPlayTipRootView.performClick();
        TextView label = course.coverRootView.findViewById(R.id.direct_purchase_video_tv);
        // The member label combines the learner count and the member price in one line of text.
        assertEquals("157人已学，去支付54元", label.getText().toString());
        // Lays out the whole view tree at 720 px wide, so the label's real height can be compared
        // with the height its text needs.
        View row = course.coverRootView.getRootView();
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        // The label's height must fit its text layout plus top and bottom padding, meaning no line
        // of the label is cut off.
        assertTrue(label.getHeight() >= label.getLayout().getHeight() + label.getTotalPaddingTop() + label.getTotalPaddingBottom());
    }
}
