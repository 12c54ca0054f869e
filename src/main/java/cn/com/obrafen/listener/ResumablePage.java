package cn.com.obrafen.listener;

/**
 * A page of the article pager that follows the screen: paused when it leaves, resumed (applying
 * the current reading settings) when it comes back, refreshed when its data should be reloaded.
 */
public interface ResumablePage {

    void pause();

    void resume();

    void refreshView();
}
