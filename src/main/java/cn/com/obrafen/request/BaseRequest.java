package cn.com.obrafen.request;

import cn.com.drararel.http.DataFetchMode;

/**
 * The app's server requests: the request template of DataFetchMode, with the URL readable by
 * DataRequester.
 */
public abstract class BaseRequest extends DataFetchMode {

    @Override
    protected abstract String getUrl();
}
