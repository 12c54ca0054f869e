/*
 * Runs the home screen's startup data chain through DataRequester callbacks and reports results on
 * CommonApplication.homeEventBus. Subclasses start and chain the steps from dispatch, and
 * loadAppInfo must succeed first because later steps read AppValue.appInfo. The category step
 * stores the default column list. For app type 20 it then fetches the latest article id before
 * checkSubscribe; other types go straight to checkSubscribe. checkSubscribe either fetches
 * subscription orders or finishes at once, and onSubscribeLoaded refreshes columns, posts the
 * pager events, sets the static subscribeDone flag and calls the subclass hooks.
 */
package cn.com.obrafen.home;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.data.cache.DataCache;
import cn.com.obrafen.home.HomeEventBus.HomeEvent;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.LastestArticleId;
import cn.com.obrafen.model.OtherAdvResultEntryOut;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.request.BaseTagTask.TaskType;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.AppLog;
import cn.com.obrafen.util.ColumnRefresher;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.StatisticsManager;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;

import java.util.List;

/**
 * 首页数据加载基类
 * 依次加载：appInfo -> catList -> subscribe
 */
public abstract class BaseHomeLoader {
    /**
     * Exposed through getState; nothing in this class changes its flags.
     */
    protected LoadState state = new LoadState();
    protected Context context;
    protected DataRequester dataManager;

    protected HomeLoader.LoaderCallback callBack;

    /**
     * Returned by getCurrentTag but never assigned here, so it stays null unless a subclass sets
     * it.
     */
    protected TagInfo currentTag;

    /**
     * 订阅流程完成标记
     */
    public static boolean subscribeDone = false;

    /**
     * 重置订阅标记
     */
    protected static void resetSubscribeDone() {
        // The flag is static, so a reset affects every loader instance and every reader of
        // subscribeDone.
        subscribeDone = false;
    }

    /**
     * The callback is stored for subclasses; this class never invokes it.
     */
    public BaseHomeLoader(Context context, HomeLoader.LoaderCallback callBack) {
        this.context = context;
        // dataManager issues every fetch here except the latest-article id, which calls
        // DataRequester.getInstance directly.
        this.dataManager = DataRequester.getInstance(context);
        this.callBack = callBack;
    }

    protected void clearCache() {
        // Besides the full clear, the TAG_INFO and CHILD_CAT entries are also deleted explicitly
        // by task type.
        DataCache.getInstance(context).clear();
        DataCache.getInstance(context).delete("", "", "", TaskType.TAG_INFO);
        DataCache.getInstance(context).delete("", "", "", TaskType.CHILD_CAT);
    }

    /**
     * 处理app信息 获取appName
     */
    protected void onAppInfoLoaded(TagInfoList entryOut, boolean result) {
        // On failure entryOut is null, so returning early avoids dereferencing it;
        // AppValue.appInfo keeps any earlier value.
        if (!result)
            return;
        // Only the first entry is used; loadAppInfo passes true only when the list is non-empty.
        AppValue.appInfo = entryOut.getList().get(0).getAppProperty();
        AppValue.appInfo.setTagName(entryOut.getList().get(0).getTagName());
        logDebug("1.appInfo tagName=" + AppValue.appInfo.getTagName()
                + ", updatetime=" + AppValue.appInfo.getUpdatetime()
                + ", localUpdatetime=" + AdStat.getStoredUpdateTime(context)
                + ", advUpdateTime=" + AppValue.appInfo.getAdvUpdateTime()
                + ", haveSubscribe=" + AppValue.appInfo.getHaveSubscribe()
                + ", startTag=" + AppValue.appInfo.getStartTag());
        // Any mismatch, including null on one side, clears the cache. Nothing here stores the new
        // update time, so the same comparison happens again on the next load.
        if (!TextUtils.equals(AdStat.getStoredUpdateTime(context),
                AppValue.appInfo.getUpdatetime())) {
            // 如果本地更新时间和线上更新时间不同步，清空本地缓存
            clearCache();
        }
    }

    /**
     * 处理栏目列表获取结果
     */
    protected void onCatListLoaded(TagInfoList entryOut, boolean result, FetchMode fetchMode) {
        // A failed category load ends the chain here: neither the latest-id fetch nor
        // checkSubscribe runs, so no pager events are posted.
        if (!result) {
            return;
        }
        // 处理默认栏目
        AppValue.defaultColumnList = entryOut;

        // 根据首页类型分流：先查最新文章ID，或直接检查订阅
        if (AppConfig.getAppType() == 20) {
            // The latest-id callback goes on to checkSubscribe whether or not the fetch produced a
            // LastestArticleId.
            loadLastestArticleId(fetchMode);
        } else {
            checkSubscribe(fetchMode);
        }
    }

    /**
     * 处理文章列表获取结果
     */
    protected void onTagArticleLoaded(TagArticleList result, boolean httpStatus) {
        if (!httpStatus) {
            return;
        }
        // Observers receive the list as the payload of an ARTICLE_LIST event; a failed load posts
        // nothing.
        HomeEvent item = new HomeEvent(HomeEventBus.ARTICLE_LIST, result);
        CommonApplication.homeEventBus.notifyEvent(item);
    }

    /**
     * 处理广告数据获取结果
     */
    protected void onAdvLoaded(AdvList result, boolean httpStatus) {
        if (!httpStatus)
            return;
        // Replaces the shared list that AdvDownloader reads; a failed fetch leaves the previous
        // list in place.
        CommonApplication.advList = result;
    }

    /**
     * 加载广告列表
     */
    protected void loadAdvList(final FetchMode fetchMode) {
        loadStep = STEP_ADV_LIST;
        // The statistics hit is recorded before the request is sent, regardless of its outcome.
        StatisticsManager.getInstance().track(UrlBuilder.getAdvUrl(context));
        dataManager.fetchAdvList(fetchMode, new DataCallback() {

            @Override
            public void setData(Entry result) {
                LogUtils.log("\u5e7f\u544a\u8bf7\u6c42\u65b9\u5f0f", fetchMode.toString());
                logDebug("6.getAdvList result type=" + String.valueOf(fetchMode)
                        + ", ok=" + (result instanceof AdvList));
                // Any result other than an AdvList, including null, is treated as a failure.
                if (result instanceof AdvList) {
                    onAdvLoaded((AdvList) result, true);
                } else {
                    onAdvLoaded(null, false);
                }
            }
        });
    }

    /**
     * 判断是否需要处理订阅流程
     */
    protected void checkSubscribe(FetchMode fetchMode) {
        // Subscription is skipped when the IMEI is "0", the app info disables it, or the settings
        // disable it. Both branches end in onSubscribeLoaded, the fetch branch through its
        // callback. Requires AppValue.appInfo to be set.
        if (TextUtils.equals(SystemUtils.getImei(context), "0")
                || (AppValue.appInfo.getHaveSubscribe() == 0)
                || (SlateApplication.settings.getHasSubscribe() == 0)) {
            // 不满足订阅条件，跳过订阅直接完成
            onSubscribeLoaded(new SubscribeOrderList(), true);
        } else {
            loadSubscribeOrder(fetchMode);
        }
    }

    /**
     * 子类实现：处理数据就绪后显示首页的逻辑
     */
    protected abstract void setIndexShown(boolean flag);

    /**
     * 仅网络请求时，根据广告列表加载第三方广告
     */
    private void loadAdvInfo(AdvList advList, FetchMode fetchMode) {
        // Third-party ads are handled only for HTTP-only loads; other modes leave otherAdvResult
        // untouched.
        if (fetchMode == FetchMode.USE_HTTP_ONLY) {
            if (advList.getAdvMap().containsKey(15)) {
                // 加载其他广告数据
                List<AdvItem> advItem = advList.getAdvMap().get(15);
                // Only the first item's app id and space id are used for the request.
                if (ListUtils.isNotEmpty(advItem)) {
                    String appId = advItem.get(0).getAdhub_appId();
                    String spaceId = advItem.get(0).getAdhub_spaceId();
                    // Until the callback stores a successful result, otherAdvResult keeps its
                    // earlier value.
                    dataManager.fetchAdHub(fetchMode, appId, spaceId, new DataCallback() {

                        @Override
                        public void setData(Entry result) {
                            if (result != null
                                    && result instanceof OtherAdvResultEntryOut) {
                                OtherAdvResultEntryOut entryOut = (OtherAdvResultEntryOut) result;
                                // Any non-zero status leaves the previous otherAdvResult in place.
                                if (entryOut.getOtherAdvResultEntry()
                                        .getStatus() == 0) {
                                    // 获取广告请求成功
                                    CommonApplication.otherAdvResult = entryOut;
                                }
                            }
                        }
                    });
                }
            } else {
                // 广告列表中没有第3方广告列表，将otherAdvResult置为null
                CommonApplication.otherAdvResult = null;
            }
        }
    }

    protected void loadTagsByType(FetchMode fetchMode) {
        // 该类型下加载默认栏目cat_191的文章列表
        if (AppConfig.getAppType() == 20) {
            // App type 20 posts the fixed column's articles directly; this path neither loads the
            // category list nor reaches checkSubscribe.
            new CatArticleLoader(context) {

                @Override
                public void onArticlesLoaded(TagArticleList result, boolean succeed) {
                    onTagArticleLoaded(result, succeed);
                }
            }.loadArticles(fetchMode);
        } else {
            loadCatList(fetchMode);
        }
    }

    /**
     * 加载App基础信息 最先执行
     */
    protected void loadAppInfo(FetchMode fetchMode) {
        // loadStep is set before the request, so it names this step while the fetch is pending.
        loadStep = STEP_APPINFO;
        StatisticsManager.getInstance().track(UrlBuilder.tagTaskUrl("app_info", "", "", "1", ""));
        logDebug("1.getAppInfo start type=" + fetchMode
                + ", url=" + UrlBuilder.tagTaskUrl("app_info", "", "", "1", ""));
        // Once the callback runs, it reports through onAppInfoLoaded with either the list and true
        // or null and false.
        dataManager.fetchAppInfo(fetchMode, new DataCallback() {

            @Override
            public void setData(Entry result) {
                logDebug("1.getAppInfo result entry="
                        + (result == null ? "null" : result.getClass().getSimpleName())
                        + ", listSize=" + (result instanceof TagInfoList
                                ? ((TagInfoList) result).getList().size() : -1));
                // A null result, a different Entry type or an empty list all fall through to the
                // failure call.
                if (result != null && result instanceof TagInfoList) {
                    TagInfoList entry = (TagInfoList) result;
                    if (ListUtils.isNotEmpty(entry.getList())) {
                        onAppInfoLoaded(entry, true);
                        return;
                    }
                }
                onAppInfoLoaded(null, false);
            }
        });
    }

    /**
     * 加载栏目列表 appInfo完成后调用
     */
    protected void loadCatList(final FetchMode fetchMode) {
        loadStep = STEP_CAT_LIST;
        // Needs AppValue.appInfo to be already set, as a successful loadAppInfo leaves it.
        StatisticsManager.getInstance().track(UrlBuilder.tagTaskUrl("tree_cat", AppValue.appInfo.getTagName(), "", "3", ""));
        logDebug("2.getCatList start type=" + fetchMode
                + ", url=" + UrlBuilder.tagTaskUrl("tree_cat", AppValue.appInfo.getTagName(), "", "3", ""));
        dataManager.fetchTagTask(AppValue.appInfo.getTagName(), "", "3", "",
                TaskType.TREE_CAT, fetchMode, new DataCallback() {

                    @Override
                    public void setData(Entry result) {
                        if (result instanceof TagInfoList) {
                            TagInfoList entry = (TagInfoList) result;
                            logDebug("2.getCatList result size=" + entry.getList().size()
                                    + ", tags=" + tagsToString(entry.getList()));
                            // An empty category list is reported as failure, which stops the chain
                            // in onCatListLoaded.
                            if (ListUtils.isNotEmpty(entry.getList())) {
                                onCatListLoaded(entry, true, fetchMode);
                                return;
                            }
                        }
                        logDebug("2.getCatList FAIL entry="
                                + (result == null ? "null" : result.getClass().getSimpleName()));
                        onCatListLoaded(null, false, fetchMode);
                    }
                });
    }

    /**
     * 加载lastest ID
     */
    protected void loadLastestArticleId(final FetchMode fetchMode) {
        // This step does not update loadStep, so it still reads STEP_CAT_LIST while the latest id
        // is fetched.
        StatisticsManager.getInstance().track(UrlBuilder.getLastestArticleUrl(AppValue.appInfo.getTagName()));
        DataRequester.getInstance(context).fetchLatestArticleId("", fetchMode,
                new DataCallback() {

                    @Override
                    public void setData(final Entry result) {
                        onLastestArticleLoaded(result, fetchMode);
                    }
                });
    }

    protected void onLastestArticleLoaded(Entry result, FetchMode fetchMode) {
        // Only a LastestArticleId result replaces the stored value; otherwise the old value stays
        // and the chain still proceeds.
        if (result instanceof LastestArticleId) {
            CommonApplication.lastestArticleId = (LastestArticleId) result;
        }
        checkSubscribe(fetchMode);
    }

    /**
     * 加载订阅列表
     */
    protected void loadSubscribeOrder(FetchMode fetchMode) {
        // As with the other steps, loadStep changes before the request is issued.
        loadStep = STEP_SUBSCRIBE;
        StatisticsManager.getInstance().track(UrlBuilder.subscribeOrderUrl(UserUtils.getUid(context),
                UserUtils.getUserToken(context)));
        dataManager.fetchSubscribeOrders(UserUtils.getUid(context),
                UserUtils.getUserToken(context), fetchMode, new DataCallback() {

                    @Override
                    public void setData(Entry result) {
                        // A failed fetch is passed as null and false, but onSubscribeLoaded
                        // differs on those arguments only in its log line.
                        if (result instanceof SubscribeOrderList) {
                            onSubscribeLoaded((SubscribeOrderList) result, true);
                        } else {
                            onSubscribeLoaded(null, false);
                        }
                    }
                });
    }

    /**
     * 订阅列表处理完成，通知显示首页
     */
    protected void onSubscribeLoaded(SubscribeOrderList order, boolean ok) {
        // Neither argument changes behaviour beyond logging. Columns are refreshed, both pager
        // events are posted in order, the flag is set, then setIndexShown(true) and
        // onSubscribeDone run.
        ColumnRefresher.refresh(context);
        logDebug("5.subscribe done success=" + ok
                + ", ensubscriptColumns=" + (AppValue.ensubscriptColumnList == null ? "null"
                        : (AppValue.ensubscriptColumnList.getList().size()
                                + " " + tagsToString(AppValue.ensubscriptColumnList.getList())))
                + " -> SHOW_INDEX_PAGER");
        // Both events carry an empty Entry, so observers can tell them apart only by their what
        // code.
        HomeEvent item1 = new HomeEvent(HomeEventBus.SHOW_INDEX_PAGER, new Entry());
        CommonApplication.homeEventBus.notifyEvent(item1);
        HomeEvent item2 = new HomeEvent(HomeEventBus.SHOW_COLUMN_PAGER, new Entry());
        CommonApplication.homeEventBus.notifyEvent(item2);
        // Observable notifies synchronously, so observers handling either pager event still see
        // subscribeDone as false.
        subscribeDone = true;
        // The hook receives true whether the subscription fetch succeeded or failed.
        setIndexShown(true);
        onSubscribeDone();
    }

    /**
     * Empty by default; it runs last in onSubscribeLoaded, after setIndexShown.
     */
    protected void onSubscribeDone() {
        // 订阅流程完成回调，子类按需重写
    }

    /**
     * 子类实现的入口方法
     *
     * @param args 动态参数
     */
    public abstract void dispatch(Object... args);

    /** 加载步骤标识 */
    protected static final int STEP_APPINFO = 1;
    protected static final int STEP_CAT_LIST = 2;
    protected static final int STEP_SUBSCRIBE = 5;
    protected static final int STEP_ADV_LIST = 6;
    /**
     * Holds the most recently started step id (1, 2, 5 or 6), and stays 0 until the first step
     * begins.
     */
    protected int loadStep = 0;

    /**
     * 获取当前标签数据
     */
    public TagInfo getCurrentTag() {
        return currentTag;
    }

    public LoadState getState() {
        return state;
    }

    /**
     * 输出调试日志
     */
    protected void logDebug(String msg) {
        // Each message is prefixed with the concrete subclass's simple name and ends with the
        // debug flag.
        AppLog.log("BbwcHome", "[" + getClass().getSimpleName() + "] " + msg
                + ", IS_DEBUG=" + AppConfig.IS_DEBUG);
    }

    protected static String tagsToString(java.util.List<TagInfo> tags) {
        // A null list prints "null" and an empty one prints "[]". Null entries are skipped, and
        // each tag ends with a space, e.g. "[a(g=1,child=0,sub=1) ]".
        if (tags == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (TagInfo t : tags) {
            if (t == null) continue;
            sb.append(t.getTagName()).append("(")
              .append("g=").append(t.getGroup())
              .append(",child=").append(t.getHaveChildren())
              .append(",sub=").append(t.getHasSubscribe())
              .append(") ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * These are public mutable flags; nothing in BaseHomeLoader changes them from false.
     */
    public static class LoadState {
        public boolean ready = false;
        public boolean loaded = false;
    }

}
