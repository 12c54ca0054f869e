package cn.com.obrafen.views;

import cn.com.obrafen.CommonMainActivity;

/**
 * The main screen of the views module, which hosts the home index.
 */
public abstract class ViewsMainActivity extends CommonMainActivity {

    /** The main screen's pause and resume, passed on to the index views (e.g. the head gallery). */
    public enum LifecycleEvent {
        PAUSE, RESUME
    }
}
