/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

import android.os.SystemClock;

/**
 * Stand-in engine: it decodes nothing. It keeps the play/pause state, the volume and a playback
 * clock, so the position advances while "playing" and stays put while paused. The duration is
 * unknown (0).
 */
public class JZMediaSystem extends JZMediaInterface {

    private boolean prepared;
    private boolean playing;
    private long startedAt;
    private int positionAtStart;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    @Override
    public void prepare() {
        prepared = true;
        playing = false;
        positionAtStart = 0;
    }

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("start() before prepare()");
        }
        if (!playing) {
            startedAt = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    @Override
    public void pause() {
        if (playing) {
            positionAtStart = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int time) {
        positionAtStart = Math.max(0, time);
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void release() {
        prepared = false;
        playing = false;
        positionAtStart = 0;
        currentDataSource = null;
    }

    @Override
    public int getCurrentPosition() {
        if (!playing) {
            return positionAtStart;
        }
        return positionAtStart + (int) (SystemClock.elapsedRealtime() - startedAt);
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Like MediaPlayer, changing the volume of a released engine is an illegal state.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (!prepared) {
            throw new IllegalStateException("setVolume() on a released player");
        }
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }
}
