package cn.com.obrafen.views;

import cn.com.obrafen.CommonApplication;

/**
 * The application of the views module, the base of the app's own application.
 */
public class ViewsApplication extends CommonApplication {
    /** The auto-scroll handlers of the galleries, so that they can all be paused at once. */
    public static cn.com.obrafen.views.index.head.HandlerRegistry headHelper =
            new cn.com.obrafen.views.index.head.HandlerRegistry();
    /** Told when the home index's nav bar moved; the column pages re-place their lists. */
    public static final IndexObservable indexObservable = new IndexObservable();

    /** Observable with a public notification, for indexObservable. */
    public static class IndexObservable extends java.util.Observable {
        public void notifyIndexChanged() {
            setChanged();
            notifyObservers();
        }
    }
}
