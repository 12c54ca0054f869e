/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

/**
 * User actions of the standard player: a click on the cover image or on the blank video area.
 */
public interface JZUserActionStandard extends JZUserAction {

    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
