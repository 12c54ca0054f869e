package cn.com.obrafen.views.listening;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.com.drararel.SlateApplication;
import cn.com.obrafen.views.listening.controller.ListeningController;
import cn.com.obrafen.views.listening.service.ListeningService;

/**
 * For the audio player's tests: resets the player's statics (PlaybackManager and ListeningService
 * keep them for the whole JVM) and binds ListeningService the way Android does, which Robolectric
 * does not: each bind creates the service, hands it the bind's intent in onBind and connects the
 * caller a moment later (not at all once it has unbound).
 */
public final class ListeningTestSupport {
    /** How long a bind takes to connect and an audio to prepare (ms). */
    private static final int CONNECT_MS = 20;
    private static final int PREPARE_MS = 100;

    private static Context appContext;

    private ListeningTestSupport() {
    }

    public static void setUp() {
        PlaybackManager.INSTANCE.resetAll();
        PlaybackManager.INSTANCE.stopCountDown();
        PlaybackManager.INSTANCE.setListPlayer(new ListeningController());
        PlaybackManager.INSTANCE.setSpeed("1.0");
        PlaybackManager.INSTANCE.setClock("-1");
        PlaybackManager.INSTANCE.setStopAfterArticle(false);
        PlaybackManager.INSTANCE.setCountDownListener(null);
        ListeningService.player = null;
        appContext = SlateApplication.appContext;
        SlateApplication.appContext = new BindingContext(RuntimeEnvironment.getApplication());
    }

    public static void tearDown() {
        PlaybackManager.INSTANCE.stopCountDown();
        SlateApplication.appContext = appContext;
    }

    /** The audio urls can be played (one hour long). */
    public static void media(String... urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, PREPARE_MS));
        }
    }

    /** Runs the main looper over ms of time. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long enough for a bind to connect and its audio to prepare. */
    public static void settle() {
        idleFor(2 * PREPARE_MS);
    }

    /** The player that ListeningService plays through. */
    public static ShadowMediaPlayer player() {
        return shadowOf(ListeningService.player);
    }

    private static class BindingContext extends ContextWrapper {
        private final Map<ServiceConnection, Object> bound = new HashMap<>();

        BindingContext(Context base) {
            super(base);
        }

        @Override
        public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
            if (intent.getComponent() == null
                    || !ListeningService.class.getName().equals(intent.getComponent().getClassName())) {
                return super.bindService(intent, connection, flags);
            }
            final Object token = new Object();
            bound.put(connection, token);
            ListeningService service = Robolectric.buildService(ListeningService.class, intent).create().get();
            final IBinder binder = service.onBind(intent);
            final ComponentName name = intent.getComponent();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (bound.get(connection) == token) {
                    connection.onServiceConnected(name, binder);
                }
            }, CONNECT_MS);
            return true;
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            if (bound.remove(connection) == null) {
                super.unbindService(connection);
            }
        }
    }

    /** ShadowMediaPlayer with playback speed (setPlaybackParams), which Robolectric's lacks. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadowMediaPlayer extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        public float getSpeed() {
            return params.getSpeed();
        }
    }
}
