/*
 * Callback with no arguments, fired when a refresh is requested.
 */
package cn.com.obrafen.views.callback;

public interface RefreshListener {
    void onRefresh();
}
