package cn.com.obrafen.listener;

/**
 * Loading state of a page: 0 loaded, 1 loading, 2 failed.
 */
public interface ProcessListener {
    void onProcessChanged(int style);
}
