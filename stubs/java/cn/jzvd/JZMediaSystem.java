/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * The engine: plays currentDataSource through Android's MediaPlayer (setDataSource, prepareAsync,
 * start/pause, release) and reports prepared, completion, buffering and errors to the current
 * player.
 */
public class JZMediaSystem extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /** The MediaPlayer of the current playback; null once released. */
    public MediaPlayer mediaPlayer;

    private boolean prepared;
    private Surface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A new MediaPlayer for currentDataSource, prepared asynchronously (onPrepared follows). */
    @Override
    public void prepare() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(String.valueOf(currentDataSource));
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // An unreadable source is reported like a playback error, after this call returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    /** Shows the video on surface (null: no picture), now and for later playbacks. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int time) {
        if (prepared) {
            mediaPlayer.seekTo(Math.max(0, time));
        }
    }

    @Override
    public void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Like MediaPlayer, changing the volume of a released engine is an illegal state.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer == null) {
            throw new IllegalStateException("setVolume() on a released player");
        }
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    // ---- MediaPlayer callbacks, passed to the player that owns the engine ----

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (player != null) {
            player.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (mp == mediaPlayer && player != null) {
            player.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (player != null) {
            player.onStateError();
        }
        JZMediaManager.instance().releaseMediaPlayer();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (mp == mediaPlayer && player != null) {
            player.setBufferProgress(percent);
        }
    }
}
