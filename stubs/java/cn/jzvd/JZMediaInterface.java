/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

/**
 * The media engine behind the players.
 */
public abstract class JZMediaInterface {

    public Object currentDataSource;

    public abstract void start();

    public abstract void prepare();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(int time);

    public abstract void release();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);
}
