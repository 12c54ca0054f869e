/*
 * Drives the two floating players through whole screens. On the main page the float stays hidden
 * until audio started in the player screen is still going when the user returns; it then shows
 * that audio's name, and its close control stops playback and clears the service's static player.
 * On the article page, which loads its content from the test server, the float's progress control
 * starts the preview because no one is signed in, and a second tap pauses it. The media shadow
 * named in @Config and the shared player helpers come from ListeningTestSupport, which brackets
 * every test.
 */
package cn.com.obrafen.views.listening.view;

import static cn.com.obrafen.views.listening.ListeningTestSupport.player;
import static cn.com.obrafen.views.listening.ListeningTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.ArticleActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.listening.ListeningTestSupport;
import cn.com.obrafen.views.listening.service.ListeningService;
import cn.com.obrafen.widget.ArticleDetailItem;

/** The floating players of the main page and of the article page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListeningTestSupport.SpeedShadowMediaPlayer.class)
public class ListeningFloatViewsTest extends ServerTestSupport {
    /**
     * The player these tests inspect is the service's static field, which survives from one test
     * to the next; the support class's setUp and tearDown bracket each test around it.
     */
    @Before
    public void resetPlayer() {
        ListeningTestSupport.setUp();
    }

    @After
    public void restore() {
        ListeningTestSupport.tearDown();
    }

    @Test
    public void mainPageFloatShowsThePlayingAudioAndItsCloseStopsIt() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        View floatView = main.findViewById(R.id.main_page_listening_float_view);
        assertNotNull(floatView);
        assertEquals("hidden while nothing plays", View.GONE, floatView.getVisibility());

        // The user plays an article in the player, then comes back to the main page.
        mainController.pause();
        ArticleItem item = new ArticleItem();
        item.setArticleId(1003);
        item.setTitle("新能源汽车出口再创新高");
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        audio.setName("新能源汽车出口再创新高（音频）");
        audio.setUrl("http://audio.test/1003.mp3");
        audio.setUnvipurl("http://audio.test/1003_p.mp3");
        item.setArticleAudio(audio);
        // Registers media info for both URLs, so the shadow player accepts whichever one the
        // service picks.
        ListeningTestSupport.media(audio.getUrl(), audio.getUnvipurl());
        // autoPlay starts playback without a tap, which the isReallyPlaying check right after
        // depends on.
        ActivityController<ListeningPlayerActvity> playerController = Robolectric.buildActivity(ListeningPlayerActvity.class,
                new Intent().putExtra("currentItem", item).putExtra("autoPlay", true)).setup();
        settle();
        assertTrue(player().isReallyPlaying());
        // The player screen is paused and stopped but not destroyed, so the audio it started is
        // still playing when the main page resumes.
        playerController.pause().stop();
        mainController.resume();
        settle();

        assertEquals(View.VISIBLE, floatView.getVisibility());
        // The float shows the audio's own name, not the article title set above.
        assertEquals("新能源汽车出口再创新高（音频）",
                ((TextView) floatView.findViewById(R.id.playing_msg_tv)).getText().toString());
        floatView.findViewById(R.id.close_tv).performClick();
        settle();
        assertEquals(View.GONE, floatView.getVisibility());
        // Closing from the float both stops the audio and clears the service's static player.
        assertNull("the audio stopped", ListeningService.player);
    }

    @Test
    public void articlePageFloatPlaysAndPausesTheArticleAudio() throws Exception {
        String base = server.getBaseUrl();
        // The article's audio is served under the test server's base URL, so both of its paths are
        // registered with the shadow.
        ListeningTestSupport.media(base + "/media/audio/1003.mp3", base + "/media/audio/1003_preview.mp3");
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra(ArticleActivity.KEY_ARTICLE_ID, 1003)).setup().get();
        View root = article.getWindow().getDecorView();
        ArticleDetailItem page = null;
        // Polls for up to 500 rounds, each advancing the main looper by 20 ms and sleeping 20 ms
        // of real time so server replies can arrive. It stops once a shown ArticleDetailItem has
        // its detail set, which caps the real waiting at about 10 s.
        for (int i = 0; i < 500 && ((page = findShown(root, ArticleDetailItem.class)) == null || page.getDetail() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // After 500 rounds the page may still be null or lack its detail; only the null case fails
        // here.
        assertNotNull("article page shown", page);
        View floatView = article.findViewById(R.id.article_page_listening_float_view);
        assertNotNull(floatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        floatView.findViewById(R.id.article_listening_progress_im).performClick();
        settle();
        // Nobody is a member here: the preview plays.
        assertTrue(player().isReallyPlaying());
        // With nobody signed in, the preview URL is the player's source.
        assertEquals(DataSource.toDataSource(base + "/media/audio/1003_preview.mp3"), player().getDataSource());
        // A second tap on the same control pauses the audio rather than stopping it, and the float
        // stays visible.
        floatView.findViewById(R.id.article_listening_progress_im).performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }
}
