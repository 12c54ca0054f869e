/*
 * Drives MainActivity's audio broadcasts end to end under Robolectric. A MusicService is created
 * directly and its binder is registered with the shadow application, so MainActivity's bind to
 * MusicService receives that binder. The shadow media player is given media info for both audio
 * URLs, and the activity is started after privacy consent. The test then sends the play broadcast
 * with an article and checks MainActivity's audioPlaying flag and the service's item. It then
 * sends the stop broadcast and checks that both are cleared. Each broadcast is followed by idling
 * the main looper, because the receivers run there.
 */
package cn.com.obrafen.businessweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;

/** The shop's FM broadcast plays through MusicService in MainActivity; the stop broadcast stops it. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceFmTest {
    /** Lets the loads that MainActivity started end within this test. */
    @After
    public void awaitAppThreads() throws InterruptedException {
        ServerTestSupport.awaitAppThreads();
    }

    @Test
    public void fmBroadcastPlaysAndStopBroadcastStops() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric performs no real bind, so this registration has to happen before
        // MainActivity is built, which is when it binds.
        IBinder binder = Robolectric.buildService(MusicService.class).create().get().onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
        // Each URL the article offers gets a duration, 10000 ms for the preview and 60000 ms for
        // the full audio, with no preparation delay; the test does not depend on which one the app
        // picks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://fm.test/preview.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://fm.test/full.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        UserUtils.setPrivacyAgreed(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity's start posted to the main looper before the first broadcast
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();

        ArticleItem fm = new ArticleItem();
        fm.setArticleId(77);
        // The test checks only that playback starts and which item is held, not which URL is
        // played at this level.
        fm.getProperty().setLevel(1);
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        audio.setUrl("http://fm.test/full.mp3");
        audio.setUnvipurl("http://fm.test/preview.mp3");
        fm.getAudioList().add(audio);
        // Passing an ArticleItem through putExtra requires it to be Serializable or Parcelable;
        // play_model and from_where are the extra keys sent with ACTION_AUDIO.
        main.sendBroadcast(new Intent(MainActivity.ACTION_AUDIO).putExtra("play_model", fm).putExtra("from_where", "jingxuan"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.audioPlaying);
        // MyApplication.musicService is a static field, and the id 77 shows that the broadcast's
        // item reached the bound service.
        assertEquals(77, MyApplication.musicService.getItem().getArticleId());

        main.sendBroadcast(new Intent(MusicService.ACTION_STOP));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.audioPlaying);
        // Stopping clears the item to null; it does not merely pause playback.
        assertNull(MyApplication.musicService.getItem());
    }
}
