package cn.com.ralrinix.listener;

import android.view.View;

/**
 * A page built in code and put into an activity: its root view and its title bar.
 */
public interface ContentView {
    View getView();

    /** Shows or hides the page's title bar. */
    void setBarVisible(boolean visible);
}
