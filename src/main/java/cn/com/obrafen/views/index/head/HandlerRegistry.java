/*
 * Keeps every auto-scroll handler that registered itself so they can all be paused together; clear
 * pauses each one before dropping it.
 */
package cn.com.obrafen.views.index.head;

import java.util.ArrayList;
import java.util.List;

public class HandlerRegistry {

    List<AutoScrollHandler> handlers = new ArrayList<AutoScrollHandler>();

    public void register(AutoScrollHandler h) {
        handlers.add(h);
    }

    public void unregister(AutoScrollHandler h) {
        handlers.remove(h);
    }

    public void pauseAll() {
        for (AutoScrollHandler h : handlers) {
            h.pauseScroll();
        }
    }

    public void clear() {
        pauseAll();
        handlers.clear();
    }

}
