/*
 * Broadcasts home-screen events to java.util.Observer instances, each event an int code plus an
 * Entry payload. notifyEvent marks the observable as changed before notifying, since Observable
 * otherwise skips notification.
 */
package cn.com.obrafen.home;

import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 首页事件总线，基于Java内置Observable/Observer实现。
 */
public class HomeEventBus extends Observable {
    public static final int SHOW_INDEX_PAGER = 1;// 显示首页
    public static final int ARTICLE_LIST = 2;// 文章列表
    @Deprecated
    public static final int LEGACY_FLAG = 3;
 public static final int SHOW_COLUMN_PAGER = 4; // 订阅流程完成
    private Map<String, Observer> observersByName = new HashMap<>();

    /**
     * 对于同名 只能注册一个
     * 
     * @param o
     * @param className
     *            eg:getClass().getSimpleName()
     */
    public void addObserverByName(Observer o, String className) {
        // Registering again under the same name first removes the earlier observer, so at most one
        // observer per name receives events; observers added with plain addObserver are not
        // tracked by name.
        if (ListUtils.containsKey(observersByName, className)) {
            Observer obs = observersByName.get(className);
            deleteObserver(obs);
        }
        super.addObserver(o);
        observersByName.put(className, o);
    }

    public void notifyEvent(HomeEvent item) {
        setChanged();
        notifyObservers(item);
    }

    public static class HomeEvent {
        public int what;
        public Entry payload;

        public HomeEvent(int i, Entry mData) {
            what = i;
            payload = mData;
        }
    }
}
