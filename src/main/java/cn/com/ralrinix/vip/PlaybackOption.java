package cn.com.ralrinix.vip;

/**
 * One row of the audio player's popups (playlist, sleep timer, speed): the text shown and the value
 * that a click hands back (an article id, a timer in milliseconds or a speed).
 */
public class PlaybackOption {
    /** Text of the row. */
    public String actionName;
    /** Value of the row, as text. */
    public String actionClicked;
}
