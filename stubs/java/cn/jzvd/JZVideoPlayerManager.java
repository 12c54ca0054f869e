/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

/**
 * Remembers the player that is playing (the first floor). Starting one player completes the
 * others.
 */
public class JZVideoPlayerManager {

    private static JZVideoPlayer firstFloor;

    public static JZVideoPlayer getFirstFloor() {
        return firstFloor;
    }

    public static void setFirstFloor(JZVideoPlayer player) {
        firstFloor = player;
    }

    public static JZVideoPlayer getCurrentJzvd() {
        return firstFloor;
    }

    public static void completeAll() {
        if (firstFloor != null) {
            firstFloor.onCompletion();
            firstFloor = null;
        }
    }
}
