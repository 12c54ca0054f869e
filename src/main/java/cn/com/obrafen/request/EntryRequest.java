package cn.com.obrafen.request;

import cn.com.drararel.model.Entry;

/**
 * A request whose result is one entry, handed to the caller as is.
 */
public abstract class EntryRequest extends BaseRequest {
    protected Entry entry;

    public Entry getEntry() {
        return entry;
    }
}
