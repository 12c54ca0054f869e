package cn.com.obrafen.home;

import android.content.Context;

import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.TagInfoList;

/**
 * The home start-up of the app: app info, then the column tree (or the default column's
 * articles), the latest article ids, the user's subscription, and the ad list. When the columns
 * are ready the loader posts SHOW_INDEX_PAGER on CommonApplication.homeEventBus and tells its
 * callback; a failed step tells the callback too, so the home page can offer a retry.
 */
public class HomeLoader extends BaseHomeLoader {

    /** Told once the home columns are ready (true) or the start-up failed (false). */
    public interface LoaderCallback {
        void onHomeLoaded(boolean success);
    }

    private FetchMode fetchMode = FetchMode.USE_HTTP_FIRST;

    public HomeLoader(Context context, LoaderCallback callBack) {
        super(context, callBack);
    }

    /**
     * Starts the chain. args[0] may give the FetchMode (default: the server first, the stored
     * reply when it fails).
     */
    @Override
    public void dispatch(Object... args) {
        if (args != null && args.length > 0 && args[0] instanceof FetchMode) {
            fetchMode = (FetchMode) args[0];
        }
        state.ready = false;
        state.loaded = false;
        loadAppInfo(fetchMode);
        loadAdvList(fetchMode);
    }

    @Override
    protected void onAppInfoLoaded(TagInfoList entryOut, boolean result) {
        super.onAppInfoLoaded(entryOut, result);
        if (result) {
            loadTagsByType(fetchMode);
        } else {
            setIndexShown(false);
        }
    }

    @Override
    protected void onCatListLoaded(TagInfoList entryOut, boolean result, FetchMode mode) {
        super.onCatListLoaded(entryOut, result, mode);
        if (!result) {
            setIndexShown(false);
        }
    }

    /** The ad list is kept (super); then the floating ad's file is fetched ahead, for the Pursuits tab. */
    @Override
    protected void onAdvLoaded(AdvList result, boolean httpStatus) {
        super.onAdvLoaded(result, httpStatus);
        if (httpStatus) {
            new AdvDownloader(context).downloadFloatAdv();
        }
    }

    @Override
    protected void setIndexShown(boolean flag) {
        state.loaded = true;
        state.ready = flag;
        if (callBack != null) {
            callBack.onHomeLoaded(flag);
        }
    }
}
