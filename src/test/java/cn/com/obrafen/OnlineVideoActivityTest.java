/*
 * Checks that LinkRouter.openVideo starts OnlineVideoActivity for a URL. That activity's
 * FullVideoView must go full screen and play the URL on the player's MediaPlayer. An empty URL
 * must start no activity. Activity starts are read from Robolectric's shadows, and the shadow
 * media player plays the registered source.
 */
package cn.com.obrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.FullVideoView;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

/** The full-screen player that a video of the reading history opens (LinkRouter.openVideo). */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoActivityTest {

    /** The shared player is a static of the SDK: later tests must not find this one playing. */
    @org.junit.After
    public void releasePlayer() {
        JZVideoPlayer.releaseAllVideos();
    }

    @Test
    public void playsTheGivenVideoFullScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:9/media/video/1026.mp4";
        // The shadow media player accepts only sources registered here; the info gives a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears anything the shared static player still holds before this test starts one.
        JZVideoPlayer.releaseAllVideos();
        assertTrue(LinkRouter.openVideo(from, 1026, "读懂财报的十堂课", url, "cat_14"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OnlineVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the player activity is built from the captured
        // intent.
        OnlineVideoActivity player = Robolectric.buildActivity(OnlineVideoActivity.class, intent).setup().get();
        FullVideoView video = player.findViewById(R.id.surface_view);
        assertEquals(url, String.valueOf(video.getCurrentUrl()));
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, video.currentScreen);
        // Running the queued main-thread tasks lets the player prepare and start, which is why the
        // state is checked only after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, video.currentState);
        // The media engine is JZMediaSystem here, so its MediaPlayer's shadow shows which source
        // was set.
        MediaPlayer media = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        assertEquals(DataSource.toDataSource(url), shadowOf(media).getDataSource());
        assertTrue(media.isPlaying());
    }

    @Test
    public void noVideoNoScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty URL makes openVideo return false and start no activity.
        assertTrue(!LinkRouter.openVideo(from, 1026, "读懂财报的十堂课", "", "cat_14"));
        assertEquals(null, shadowOf(from).getNextStartedActivity());
    }
}
