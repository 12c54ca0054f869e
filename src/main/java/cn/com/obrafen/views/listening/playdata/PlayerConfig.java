/*
 * Holds the shared constants of the listening player: source and action codes, the popup type
 * codes that PlayerControlPopup and PlayerControlAdapter switch on, string keys, and the option
 * lists shown by the timer and speed popups. Both lists are filled once in the static block and
 * handed out as the same mutable objects, so their order fixes the row indexes that
 * getSelectedIndex returns.
 */
package cn.com.obrafen.views.listening.playdata;

import cn.com.ralrinix.vip.PlaybackOption;

import java.util.ArrayList;

/**
 * 播放器相关项目
 */
public class PlayerConfig {
	public static final int SOURCE_TYPE_ARTICLE = 1;
	public static final int SOURCE_TYPE_COLUMN = 2;
	public static final int SOURCE_TYPE_ALBUM = 3;

	public static final int ACTION_PLAY = 11;
	public static final int ACTION_PAUSE = 12;
	/**
	 * Popup type codes passed to PlayerControlPopup; each one selects a different option list,
	 * title and height there.
	 */
	public static final int TYPE_PLAYLIST = 21;
	public static final int TYPE_SLEEP_TIMER = 22;
	public static final int TYPE_SPEED = 23;
	public static final String AUTO_PLAY_KEY = "autoPlay";
	public static final String SOURCE_PLAYER_KEY = "SOURCE_PLAYER";
	public static final int TYPE_PLAY_CONTROL_LIST = 31;
	public static final String PLAYER_NEED_AUTO_KEY = "PLAYER_NEED_AUTO";

	// 定时选项，actionClicked 为毫秒数，-1 不开启，-2 听完本条音频
	public static final ArrayList<PlaybackOption> SLEEP_TIMER_OPTIONS = new ArrayList<>();
	/**
	 * Speed options; actionClicked holds the rate as text and is compared as an exact string with
	 * PlaybackManager's speed.
	 */
	public static final ArrayList<PlaybackOption> SPEED_OPTIONS = new ArrayList<>();

	static {
		PlaybackOption timer1 = new PlaybackOption();
		timer1.actionName = "不开启";
		timer1.actionClicked = "-1";

		PlaybackOption timer2 = new PlaybackOption();
		timer2.actionName = "听完本条音频";
		timer2.actionClicked = "-2";

		PlaybackOption timer3 = new PlaybackOption();
		timer3.actionName = "15分钟";
		// 15 minutes is 15 × 60 × 1000 = 900000 ms; the next two options follow the same rule.
		timer3.actionClicked = "900000";

		PlaybackOption timer4 = new PlaybackOption();
		timer4.actionName = "30分钟";
		timer4.actionClicked = "1800000";

		PlaybackOption timer5 = new PlaybackOption();
		timer5.actionName = "60分钟";
		timer5.actionClicked = "3600000";

		SLEEP_TIMER_OPTIONS.add(timer1);
		SLEEP_TIMER_OPTIONS.add(timer2);
		SLEEP_TIMER_OPTIONS.add(timer3);
		SLEEP_TIMER_OPTIONS.add(timer4);
		SLEEP_TIMER_OPTIONS.add(timer5);

		PlaybackOption speed1 = new PlaybackOption();
		speed1.actionName = "1.5倍速";
		speed1.actionClicked = "1.5";

		PlaybackOption speed2 = new PlaybackOption();
		speed2.actionName = "1.25倍速";
		speed2.actionClicked = "1.25";

		PlaybackOption speed3 = new PlaybackOption();
		speed3.actionName = "1.0倍速";
		speed3.actionClicked = "1.0";

		PlaybackOption speed4 = new PlaybackOption();
		speed4.actionName = "0.75倍速";
		speed4.actionClicked = "0.75";

		PlaybackOption speed5 = new PlaybackOption();
		speed5.actionName = "0.5倍速";
		speed5.actionClicked = "0.5";

		// Added fastest first, so 1.0 sits at index 2.
		SPEED_OPTIONS.add(speed1);
		SPEED_OPTIONS.add(speed2);
		SPEED_OPTIONS.add(speed3);
		SPEED_OPTIONS.add(speed4);
		SPEED_OPTIONS.add(speed5);
	}

}
