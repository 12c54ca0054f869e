/*
 * Holds shared constants for the listening player: codes for where a view is shown, player state
 * codes, popup type codes, intent keys, and two fixed option lists for the sleep timer and
 * playback speed. The static initializer fills both lists once. Each item pairs a display title
 * with a string value. PlayerControlPopWindow picks a list by its type code. It then compares the
 * manager's current value against item values to find the selected row.
 */
package cn.com.obrafen.views.listening.model;

import cn.com.ralrinix.vip.PlayerControlItem;

import java.util.ArrayList;

public class ArticleListeningConstants {
    // 在主页面显示
    public static final int VIEW_TYPE_IN_MAIN_PAGE = 1;
    // 在文章页面显示
    public static final int VIEW_TYPE_IN_ARTICLE_PAGE = 2;
    // 在单篇播放界面显示
    public static final int VIEW_TYPE_IN_SINGLE_PLAYER = 3;


    public static final String AUTO_PLAY = "autoPlay";

    // 播放中
    public static final int PLAYER_STATE_PLAYING = 11;
    // 暂停播放
    public static final int PLAYER_STATE_PAUSE = 12;

    /**
     * These type codes decide the popup's title, data list, height and selected-row lookup in
     * PlayerControlPopWindow.
     */
    public static final int PLAYER_CONTROLLER_PLAYLIST = 21;
    public static final int PLAYER_CONTROLLER_TIMER = 22;
    public static final int PLAYER_SPEED_TIMER = 23;
    public static final String PLAYER_SOURCE = "SOURCE_PLAYER";
    public static final String PLAYER_NEED_AUTO = "PLAYER_NEED_AUTO";

    public static final int PLAYER_SOURCE_BAR_VIEW = 31;

    /**
     * Row order here is the row order shown in the timer popup, and the index of the matching
     * value becomes the selected row.
     */
    public static final ArrayList<PlayerControlItem> playerClockControlList = new ArrayList<PlayerControlItem>();
    public static final ArrayList<PlayerControlItem> playerSpeedControlList;

    static {
        PlayerControlItem close = new PlayerControlItem();
        close.title = "不开启";
        // The two negative values are markers rather than durations, matching their titles: "-1"
        // for timer off and "-2" for stopping after the current audio.
        close.value = "-1";

        PlayerControlItem complete = new PlayerControlItem();
        complete.title = "听完本条音频";
        complete.value = "-2";

        PlayerControlItem mints15 = new PlayerControlItem();
        mints15.title = "15分钟";
        // The positive timer values are milliseconds, for example 15 × 60 × 1000 = 900000.
        mints15.value = "900000";

        PlayerControlItem mints30 = new PlayerControlItem();
        mints30.title = "30分钟";
        mints30.value = "1800000";

        PlayerControlItem mints60 = new PlayerControlItem();
        mints60.title = "60分钟";
        mints60.value = "3600000";

        playerClockControlList.add(close);
        playerClockControlList.add(complete);
        playerClockControlList.add(mints15);
        playerClockControlList.add(mints30);
        playerClockControlList.add(mints60);

        // A static final field without an initializer must be assigned exactly once, which happens
        // here.
        playerSpeedControlList = new ArrayList<PlayerControlItem>();
        PlayerControlItem quickness15 = new PlayerControlItem();
        quickness15.title = "1.5倍速";
        // Speeds are matched by exact string equality in the popup, so a current speed of "1"
        // would not match "1.0".
        quickness15.value = "1.5";

        PlayerControlItem quickness125 = new PlayerControlItem();
        quickness125.title = "1.25倍速";
        quickness125.value = "1.25";

        PlayerControlItem quickness10 = new PlayerControlItem();
        quickness10.title = "1.0倍速";
        quickness10.value = "1.0";

        PlayerControlItem quickness075 = new PlayerControlItem();
        quickness075.title = "0.75倍速";
        quickness075.value = "0.75";

        PlayerControlItem quickness05 = new PlayerControlItem();
        quickness05.title = "0.5倍速";
        quickness05.value = "0.5";

        playerSpeedControlList.add(quickness15);
        playerSpeedControlList.add(quickness125);
        playerSpeedControlList.add(quickness10);
        playerSpeedControlList.add(quickness075);
        playerSpeedControlList.add(quickness05);
    }
}
