/*
 * Defines distinct integer message codes for the listening player, covering play/pause, start,
 * completion, time and image updates, list refresh, looping, album previous/next, restart and
 * play-info sync.
 */
package cn.com.obrafen.views.listening.model;

public class ListeningStatus {
    // 开始 或暂停播放
    public static final int MSG_PLAY_PAUSE = 0x01;
    // 开始播放
    public static final int MSG_START_PLAY = 0x02;
    // 播放结束后相应
    public static final int MSG_COMPLETE = 0x03;

    // 改变播放时间的相应
    public static final int MSG_CHANGE_TIME = 0x04;

    // 改变图片的相应
    public static final int MSG_CHANGE_IMAGE = 0x05;
    // 将播放列表中的上一篇下一篇相应停用
    public static final int MSG_REFRESH_LIST = 0x06;
    /**
     * 单曲音频列表循环
     */
    public static final int MSG_LOOP = 0x08;
    /**
     * 专辑内上一首
     */
    public static final int MSG_ALBUM_PRE = 0x09;
    /**
     * 专辑内下一首
     */
    public static final int MSG_ALBUM_NEXT = 0x0A;

    /**
     * The codes continue from 0x0A, and 0x07 is not assigned in this class.
     */
    public static final int MSG_RESTART = 0x0B;
    public static final int MSG_SYNC_PLAY_INFO = 0x0C;

}
