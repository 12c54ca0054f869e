/*
 * Tests the audio player activity under Robolectric, using a media player shadow that also records
 * playback speed. ListeningTestSupport resets PlaybackManager's and ListeningService's statics
 * around each test and advances the main looper. article() builds items and registers their two
 * audio urls as playable. Tests queue items through PlaybackManager, start the player with a
 * currentItem extra and optionally autoPlay, then drive its views. They read back the shown title,
 * the shadow's data source and state, and the popups. Two tests start from MainActivity instead
 * and follow its headset buttons, against the test server, to the intent that opens the player.
 */
package cn.com.obrafen.views.listening;

import static cn.com.obrafen.views.listening.ListeningTestSupport.idleFor;
import static cn.com.obrafen.views.listening.ListeningTestSupport.player;
import static cn.com.obrafen.views.listening.ListeningTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.index.IndexView;
import cn.com.obrafen.views.listening.service.ListeningService;
import android.app.Dialog;
import android.app.ProgressDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A list's headset opens the player on its article; in the player: play/pause,
 * next/previous, seek, speed, the sleep timer and the playlist popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ListeningTestSupport.SpeedShadowMediaPlayer.class)
public class ListeningPlayerActvityTest extends ServerTestSupport {
    private static ArticleItem article(int id, String title) {
        ArticleItem item = new ArticleItem();
        item.setArticleId(id);
        item.setTitle(title);
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        audio.setName("音频·" + title);
        audio.setUrl("http://audio.test/" + id + ".mp3");
        audio.setUnvipurl("http://audio.test/" + id + "_p.mp3");
        item.setArticleAudio(audio);
        // Registers both urls with the shadow media player as hour-long media that prepare in 100
        // ms; otherwise the shadow has no info with which to prepare them.
        ListeningTestSupport.media(audio.getUrl(), audio.getUnvipurl());
        return item;
    }

    @Before
    public void resetPlayer() {
        // Resets the shared playback state and swaps SlateApplication.appContext for a wrapper
        // that binds ListeningService. It must run before any player is built.
        ListeningTestSupport.setUp();
    }

    @After
    public void restore() {
        // Puts the application context back and stops any countdown, so a sleep timer can't fire
        // into the next test.
        ListeningTestSupport.tearDown();
    }

    private static String text(ListeningPlayerActvity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The source of the audio playing now (null: none plays). */
    private static DataSource playing() {
        // Null both when the service has no player and when the shadow is not really playing, so a
        // paused or preparing player counts as nothing playing.
        return ListeningService.player != null && player().isReallyPlaying() ? player().getDataSource() : null;
    }

    /** "mm:ss" in seconds. */
    private static int seconds(String label) {
        String[] parts = label.split(":");
        // For example, "14:59" gives 14 * 60 + 59 = 899. A label without a colon throws.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int iconOf(ImageView view) {
        // The drawable's source resource id as the shadow recorded it, so icons can be compared by
        // R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens a popup of the player and picks its row; returns the popup's list. */
    private static ListView pick(ListeningPlayerActvity player, int button, int row) {
        player.findViewById(button).performClick();
        // The click is run on the main looper first, so the latest popup is the one this click
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.play_control_list);
        // A negative row only opens the popup. Otherwise the row's view is built from the adapter
        // and passed to the list's click handling, with row as both position and id.
        if (row >= 0) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        return list;
    }

    @Test
    public void opensOnArticleAndPlaylistPopupListsTheArticles() throws Exception {
        // Queued before the player opens on 1002; the popup's 2 rows show the two end up in one
        // list.
        PlaybackManager.INSTANCE.updateArticle(article(1001, "第一篇"));
        Intent intent = new Intent().putExtra("currentItem", article(1002, "第二篇"));
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, intent).setup().get();
        // Runs posted work so that the title is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("音频·第二篇", text(player, R.id.player_title_tv));

        ListView list = pick(player, R.id.play_list_item_view, -1);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void controlsShowTheirWords() throws Exception {
        Intent intent = new Intent().putExtra("currentItem", article(1002, "第二篇"));
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, intent).setup().get();
        // Back, share and play carry pictures with their words, not plain shapes.
        for (int id : new int[] {R.id.back_im, R.id.share_im, R.id.play_item_im}) {
            // Only a BitmapDrawable passes; a shape or other drawable type fails.
            assertTrue(((ImageView) player.findViewById(id)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }
    }

    @Test
    public void withNothingQueuedAndNoNetworkTheLoadingDialogCloses() throws Exception {
        // Offline: the newest articles cannot be fetched.
        server.stop();
        // No currentItem extra, and with the server stopped the newest list can't arrive.
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, new Intent()).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Right after setup, the latest dialog must be the progress dialog; the test then waits
        // for the failed load to close it.
        assertTrue(loading instanceof ProgressDialog);
        waitFor(() -> !loading.isShowing());
        assertTrue(player.getPlaylist().isEmpty());
    }

    // ---- from a real list: the home tab's first column ----

    private static void texts(View v, List<String> out) {
        // Same pre-order text walk as in the home tests, including hidden views.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shown headset icon in a list row. */
    private static ImageView headset(View v) {
        // A match must be an ImageView that is itself VISIBLE (parents are not checked), has a
        // drawable, and was made from headset_icon_img. The first match in depth-first order is
        // returned.
        if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null
                && iconOf((ImageView) v) == R.drawable.headset_icon_img) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = headset(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown headset of the home list's row whose texts contain title (null until shown). */
    private static ImageView headsetOfRow(MainActivity main, String title) {
        IndexView index = findShown(main.getWindow().getDecorView(), IndexView.class);
        ListView list = index == null ? null : findShown(index, ListView.class);
        // Until the index, its list and the adapter all exist, null tells the caller's loop to
        // keep waiting.
        if (list == null || list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built afresh from the adapter, so off-screen rows are searched too.
            View row = list.getAdapter().getView(i, null, list);
            List<String> out = new ArrayList<String>();
            texts(row, out);
            // headset(row) runs twice on the same fresh row: once to test and once to return.
            if (out.contains(title) && headset(row) != null) return headset(row);
        }
        return null;
    }

    @Test
    public void headsetsOfTheUserCentreAndOfTheHomeColumnOpenThePlayer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "听阅" in the user centre: the player, with nothing queued yet, lists the newest articles.
        main.findViewById(cn.com.obrafen.businessweek.R.id.user_center_layout_headset).performClick();
        Intent listen = shadowOf(main).getNextStartedActivity();
        assertEquals(ListeningPlayerActvity.class.getName(), listen.getComponent().getClassName());
        String base = server.getBaseUrl();
        // The newest list's first audio is served from these paths, so they are registered before
        // the player is built.
        ListeningTestSupport.media(base + "/media/audio/1001.mp3", base + "/media/audio/1001_preview.mp3");
        ListeningPlayerActvity newest = Robolectric.buildActivity(ListeningPlayerActvity.class, listen).setup().get();
        // At most 500 rounds of 20 ms looper time plus 20 ms real sleep (about 10 s of each). The
        // sleep gives work off the main thread time to answer before the looper runs again.
        for (int i = 0; i < 500 && newest.getPlaylist().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        settle();
        // The newest list fills the playlist with its 10 articles.
        assertEquals(10, pick(newest, R.id.play_list_item_view, -1).getAdapter().getCount());
        assertEquals("全球供应链进入重塑期（音频）", text(newest, R.id.player_title_tv));
        // The preview url plays, not the full one.
        assertEquals(DataSource.toDataSource(base + "/media/audio/1001_preview.mp3"), playing());

        // A headset in the home tab's first column.
        ImageView headset = null;
        // The same 500-round budget, this time until the home row with that title shows its
        // headset.
        for (int i = 0; i < 500 && (headset = headsetOfRow(main, "全球供应链进入重塑期")) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("the home row of the article with audio shows a headset", headset);
        headset.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ListeningPlayerActvity.class.getName(), open.getComponent().getClassName());
        // The article reaches the player as a Serializable extra under currentItem, the key the
        // in-player tests also use.
        ArticleItem item = (ArticleItem) open.getSerializableExtra("currentItem");
        assertEquals("全球供应链进入重塑期", item.getTitle());

        // The urls come from the server's article and are only known now, so they are registered
        // after the click.
        ListeningTestSupport.media(item.getArticleAudio().getUrl(), item.getArticleAudio().getUnvipurl());
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, open).setup().get();
        settle();
        assertEquals("全球供应链进入重塑期（音频）", text(player, R.id.player_title_tv));
        // It starts at once (autoPlay); nobody is a member here, so the preview plays.
        assertEquals(DataSource.toDataSource(item.getArticleAudio().getUnvipurl()), playing());
    }

    // ---- in the player ----

    @Test
    public void playPauseNextPreviousAndSeek() {
        PlaybackManager.INSTANCE.updateArticle(article(1001, "第一篇"));
        PlaybackManager.INSTANCE.updateArticle(article(1002, "第二篇"));
        // autoPlay makes playback start after settle without pressing play.
        Intent intent = new Intent().putExtra("currentItem", article(1003, "第三篇")).putExtra("autoPlay", true);
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, intent).setup().get();
        settle();
        // The list now runs 第三篇, 第二篇, 第一篇 (the newest first).
        ImageView play = player.findViewById(R.id.play_item_im);
        assertEquals("音频·第三篇", text(player, R.id.player_title_tv));
        assertEquals(DataSource.toDataSource("http://audio.test/1003_p.mp3"), playing());
        // While playing, the button shows the pause icon; the click below switches it to the play
        // icon.
        assertEquals(R.drawable.player_change_pause_item_im, iconOf(play));

        play.performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(R.drawable.player_change_play_item_im, iconOf(play));
        play.performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // The bar runs 0..100: half way is half the audio's length.
        SeekBar bar = player.findViewById(R.id.seek_progress);
        bar.setProgress(50);
        // setProgress alone does not seek. The listener's onStopTrackingTouch does, as when a
        // finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
        int position = ListeningService.player.getCurrentPosition();
        // 50 of 100 on a 3,600,000 ms audio is 1,800,000 ms. The upper bound leaves room for the
        // 200 ms that settle plays on.
        assertTrue("position " + position, position >= 1_800_000 && position < 1_801_000);

        // Next moves down the newest-first list, to the older 第二篇.
        player.findViewById(R.id.change_next_item_im).performClick();
        settle();
        assertEquals("音频·第二篇", text(player, R.id.player_title_tv));
        assertEquals(DataSource.toDataSource("http://audio.test/1002_p.mp3"), playing());

        player.findViewById(R.id.change_last_item_im).performClick();
        settle();
        assertEquals("音频·第三篇", text(player, R.id.player_title_tv));
        // Before the first there is nothing: the user is told, the audio plays on.
        player.findViewById(R.id.change_last_item_im).performClick();
        settle();
        // The toast is checked, and the playing source must still be 1003's preview.
        assertEquals("已是列表第一首", ShadowToast.getTextOfLatestToast());
        assertEquals(DataSource.toDataSource("http://audio.test/1003_p.mp3"), playing());
    }

    @Test
    public void speedPlaylistChoiceAndSleepTimer() {
        PlaybackManager.INSTANCE.updateArticle(article(1001, "第一篇"));
        Intent intent = new Intent().putExtra("currentItem", article(1002, "第二篇")).putExtra("autoPlay", true);
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, intent).setup().get();
        settle();

        // Row 0 of the speed popup is 1.5x, which reaches the shadow through setPlaybackParams.
        pick(player, R.id.play_speed_item_view, 0);
        assertEquals("1.5倍速", text(player, R.id.play_speed_item_tv));
        // Shadow.extract returns the SpeedShadowMediaPlayer installed by this class's @Config.
        assertEquals(1.5f, ((ListeningTestSupport.SpeedShadowMediaPlayer) Shadow.extract(ListeningService.player)).getSpeed(), 0.001f);

        // The playlist is 第二篇, 第一篇: picking 第一篇 plays it, at the chosen speed.
        pick(player, R.id.play_list_item_view, 1);
        settle();
        assertEquals("音频·第一篇", text(player, R.id.player_title_tv));
        assertEquals(DataSource.toDataSource("http://audio.test/1001_p.mp3"), playing());
        // ListeningService.player is read again, so the speed holds even if the article switch
        // replaced the player.
        assertEquals(1.5f, ((ListeningTestSupport.SpeedShadowMediaPlayer) Shadow.extract(ListeningService.player)).getSpeed(), 0.001f);

        // 15 minutes: the label counts down, then the audio stops and the player closes.
        pick(player, R.id.play_timer_item_view, 2);
        // Runs the click's posted work, so the label shows the timer before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        int left = seconds(text(player, R.id.play_timer_item_title_tv));
        // Between 14 and 15 minutes, since a fresh 15-minute timer may already have ticked once.
        assertTrue("left " + left, left > 14 * 60 && left <= 15 * 60);
        idleFor(60_000);
        // One minute of looper time later the label must be 60 s lower, give or take 1 s for tick
        // timing.
        assertEquals(left - 60, seconds(text(player, R.id.play_timer_item_title_tv)), 1);
        assertFalse(player.isFinishing());
        // The remaining 14 minutes plus 1 s takes the timer past zero.
        idleFor(14 * 60_000 + 1_000);
        assertTrue(player.isFinishing());
        // Stopping at timer end also clears the service's static player.
        assertNull(ListeningService.player);
    }
}
