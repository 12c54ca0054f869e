/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd, the app's modified build), which no package
 * registry serves. Only the members this app calls are present.
 */
package cn.jzvd;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The single media engine shared by all players, and what it is playing.
 */
public class JZMediaManager {

    private static JZMediaManager instance;

    public JZMediaInterface jzMediaInterface = new JZMediaSystem();
    /** The url being played, or null. */
    public Object currentUrl;
    /** positionInList of the player that owns the engine, -1 for none. */
    public int positionInList = -1;

    // Additions of the app's modified build.
    /** Ad images shown over the player while the start-ad countdown runs. */
    public final List<ImageView> advImageViews = new ArrayList<>();
    /** Countdown texts of the start ad. */
    public final List<TextView> advCountdownViews = new ArrayList<>();
    /** positionInList of the player whose start ad or muted auto-start is current. */
    public int advOwnerPosition = -1;
    /** True while the current playback was started automatically and muted. */
    public boolean mutedAutoStart;

    public static JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }

    public static boolean isPlaying() {
        return instance().jzMediaInterface.isPlaying();
    }

    public static Object getCurrentUrl() {
        return instance().currentUrl;
    }

    public void prepare(Object url) {
        currentUrl = url;
        jzMediaInterface.currentDataSource = url;
        jzMediaInterface.prepare();
        // An automatic start plays muted until the user opens the volume.
        jzMediaInterface.setVolume(mutedAutoStart ? 0f : 1f, mutedAutoStart ? 0f : 1f);
    }

    public void releaseMediaPlayer() {
        jzMediaInterface.release();
        currentUrl = null;
    }
}
