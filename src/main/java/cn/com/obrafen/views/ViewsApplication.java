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
    /** The gallery column (VerticalGallery) that follows the article being read. */
    public static cn.com.obrafen.views.callback.ArticleChangeListener articleChangeListener;
    /** Ids of the newest articles that are not read yet (their "new" badges). */
    public static final java.util.Set<Integer> unreadArticleIds =
            java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** Views that refresh their "new" badge, by the url of their picture. */
    private static final java.util.Map<String, cn.com.obrafen.views.callback.RefreshListener> lastestChangeListeners =
            new java.util.HashMap<String, cn.com.obrafen.views.callback.RefreshListener>();

    /** Registers the badge refresh of the view showing key (one listener per key). */
    public static void addLastestChangeListener(String key,
            cn.com.obrafen.views.callback.RefreshListener listener) {
        synchronized (lastestChangeListeners) {
            lastestChangeListeners.put(key, listener);
        }
    }

    /** Observable with a public notification, for indexObservable. */
    public static class IndexObservable extends java.util.Observable {
        public void notifyIndexChanged() {
            setChanged();
            notifyObservers();
        }
    }
}
