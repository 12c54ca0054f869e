package cn.com.obrafen.listener;

import cn.com.drararel.model.Entry;

/**
 * Receives the result of a data request: the filled entry, or null on failure.
 */
public interface DataCallback {
    void setData(Entry entry);
}
