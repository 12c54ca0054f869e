/*
 * Routes the app's data requests through one shared object: most public methods build a request
 * object for one endpoint, choose a fetch mode, and pass the request and the Entry it fills to one
 * of four private helpers. When a request ends, postResult delivers that Entry, or null on
 * failure, to the caller's DataCallback on the Handler's thread, then to an optional second hook.
 * Some hooks store a tag's update time after a network load, and the auto-policy methods compare
 * against that stored time to choose cache or network next time. A points flow, gated by
 * pointsEnabled, reads rule state from user preferences, claims points and writes that state back.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.TransActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AddPointOutEntry;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.PointListOutEntry;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.AppLog;
import cn.com.obrafen.util.CatUpdateTimePrefs;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.http.HttpHelper;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequester {
    /**
     * Static and refreshed by every getInstance call, so it always holds the application context
     * of the latest caller. Only the application context is kept, never an Activity.
     */
    private static Context appContext;
    private static DataRequester instance = null;
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so every
     * DataCallback runs on the thread that first called getInstance, normally the main thread.
     */
    private Handler handler = new Handler();

    private DataRequester(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Hands the result back by posting a Runnable to the handler, so callbacks never run on the
     * request's own thread. listener.setData always runs first and must not be null, or the posted
     * Runnable throws on the handler thread; the second hook runs only when callback is non-null.
     * entry is null for any failure.
     */
    private void postResult(final Entry entry, final DataCallback listener, final boolean fromHttp, final RequestCallback2 callback) {
        synchronized (handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.setData(entry);
                    if (callback != null) {
                        callback.onResult(entry, fromHttp);
                    }
                }
            });
        }
    }

    /**
     * Lazily creates the one instance under the class lock, so concurrent first calls cannot build
     * two. The context argument is used only for its application context, and appContext is
     * overwritten on every call, even after the instance exists.
     */
    public synchronized static DataRequester getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (null == instance) {
            instance = new DataRequester(context);
        }
        return instance;
    }

    /**
     * Plain form of fetchWithCallback with no second hook.
     */
    private void fetch(BaseRequest operate, Entry entry, DataFetchMode.FetchMode type, DataCallback listener) {
        fetchWithCallback(operate, entry, type, listener, null);
    }

    /**
     * Starts the request with asyncRequest and, when it completes, posts the same Entry object
     * that was passed in when ok is true, or null otherwise. That is why each public method passes
     * the request's own getter result: the object handed to the caller is whatever that Entry
     * holds once the request ends.
     */
    private void fetchWithCallback(final BaseRequest operate, final Entry entry, DataFetchMode.FetchMode type,
                                   final DataCallback listener, final RequestCallback2 callback) {
        operate.asyncRequest(appContext, type, new RequestResultCallback() {
            @Override
            public void onResult(boolean ok, boolean fromHttp) {
                DataRequester.this.postResult(ok ? entry : null, listener, fromHttp, callback);
            }
        });
    }

    /**
     * Plain form of fetchCachedWithCallback with no second hook.
     */
    private void fetchCached(BaseRequest operate, Entry entry, DataFetchMode.FetchMode type, DataCallback listener) {
        fetchCachedWithCallback(operate, entry, type, listener, null);
    }

    /**
     * Same delivery contract as fetchWithCallback, but the request is started with doRequest
     * instead of asyncRequest. A failure is also written to the log before null is posted.
     */
    private void fetchCachedWithCallback(final BaseRequest operate, final Entry entry, DataFetchMode.FetchMode type,
                                         final DataCallback listener, final RequestCallback2 callback) {
        operate.doRequest(appContext, type, new RequestResultCallback() {
            @Override
            public void onResult(boolean ok, boolean fromHttp) {
                if (!ok) {
                    // The log line holds the URL, the fetch mode, whether the attempt came from
                    // the network, and the debug flag, so one line shows which endpoint and mode
                    // failed.
                    AppLog.print("AppHome", "doRequest fail url=" + operate.getUrl() + ", fetchType=" + type + ", fromHttp=" + fromHttp + ", IS_DEBUG=" + AppConfig.IS_DEBUG);
                }
                DataRequester.this.postResult(ok ? entry : null, listener, fromHttp, callback);
            }
        });
    }

    /**
     * Optional second listener for callers that must also know whether a successful result came
     * from the network. It runs after the DataCallback, on the same handler thread.
     */
    private interface RequestCallback2 {
        void onResult(Entry entry, boolean fromHttp);
    }

    public void fetchSubscribeOrders(String userId, String token, DataFetchMode.FetchMode type, DataCallback callback) {
        SubscribeOrderRequest request = new SubscribeOrderRequest(userId, token);
        // The caller chooses the mode, so a screen can show cached orders first or force a network
        // reload.
        fetchCached(request, request.getOrderList(), type, callback);
    }

    public void fetchVipInfo(String userId, String token, String vipId, DataCallback callback) {
        VipInfoRequest request = new VipInfoRequest(userId, token, vipId);
        // Runs network only, so no stored copy of VIP data is ever delivered.
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchCategories(DataCallback callback) {
        ArticleListParser request = new ArticleListParser();
        // Cache first, so a stored category list can answer before the network is used.
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_CACHE_FIRST, callback);
    }

    /**
     * A null or empty list sends nothing over the network: null is posted to the callback with
     * fromHttp false, just as a failed upload would be.
     */
    public void submitArticles(String userId, int appid, List<ArticleItem> articles, DataCallback callback) {
        if (articles == null || articles.size() == 0) {
            postResult(null, callback, false, null);
            return;
        }
        EntryRequest request = new FavUploadRequest(userId, appid, articles);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /** The user's favourites kept on the server (a FavList), or null. */
    public void fetchFavorites(String userId, DataCallback callback) {
        FavListRequest request = new FavListRequest(userId);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchFollowList(String userId, String token, int offset, DataCallback callback) {
        FollowArticlesRequest request = new FollowArticlesRequest(appContext, userId, token, offset, 6);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchPursuits(String top, String limited, DataCallback callback) {
        PursuitsHomeRequest request = new PursuitsHomeRequest(appContext, top, limited);
        // Uses the cached path and still forces network only, so the failure log line is written
        // when the call fails.
        fetchCached(request, request.getPursuits(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchByMessage(String msg, DataCallback callback) {
        MessageRequest request = new MessageRequest(msg);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchUserInfo(String userId, DataCallback callback) {
        UserInfoRequest request = new UserInfoRequest(userId);
        // Network first, so a stored profile is only a fallback when the network call fails.
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchFollowCount(String userId, String token, DataCallback callback) {
        FollowListRequest request = new FollowListRequest(appContext, userId, token, 6);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchArticle(String pid, String articleId, DataCallback callback) {
        PayInfoRequest request = new PayInfoRequest(appContext, pid, articleId);
        // The result is the pay entry of the request and not a plain article entry, so callers
        // receive what getPayEntry returns.
        fetch(request, request.getPayEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);

    }

    public void fetchAdHub(DataFetchMode.FetchMode fetchType, String adhubAppId, String adhubSpaceId, final DataCallback callback) {
        AdHubRequest request = new AdHubRequest(adhubAppId, adhubSpaceId, appContext);
        // The caller's fetchType is passed through unchanged.
        fetch(request, request.getEntry(), fetchType, callback);
    }

    public void fetchConfig(DataCallback callback) {
        ConfigRequest request = new ConfigRequest(appContext);
        fetchCached(request, request.createIpEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchAppInfo(DataFetchMode.FetchMode fetchType, final DataCallback callback) {
        // Reuses the generic tag task with empty tag names, group "1" and the APP_INFO task type,
        // on the cached path, with the caller's mode.
        fetchTagTask("", "", "1", "", BaseTagTask.TaskType.APP_INFO, fetchType, callback);
    }

    public void fetchTagByName(String tagName, DataCallback callback) {
        BaseTagTask tagTask = new TreeCatTask(tagName);
        fetchCached(tagTask, tagTask.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchTagByTop(String top, DataCallback callback) {
        BaseTagTask tagTask = new IssueListTask(top);
        fetchCached(tagTask, tagTask.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchLatest(DataCallback callback) {
        LatestRequest request = new LatestRequest(appContext);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchArticleDetail(int articleId, DataCallback callback) {
        ArticleRequest request = new ArticleRequest(articleId, false);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    /** One article by id, as a list holding that article (TagArticleList), or null. */
    public void fetchTagArticle(int articleId, final DataCallback callback) {
        // Loads through fetchArticleDetail and reshapes the result. Any result that is not an
        // ArticleItem, null included, becomes null for the caller, so a failed load never reaches
        // callers as an empty list.
        fetchArticleDetail(articleId, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry instanceof ArticleItem) {
                    TagArticleList list = new TagArticleList();
                    list.addArticle((ArticleItem) entry);
                    callback.setData(list);
                } else {
                    callback.setData(null);
                }
            }
        });
    }

    public void fetchArticleDetailWithFlag(int articleId, DataCallback callback) {
        // Same as fetchArticleDetail except that the request is built with its flag set to true.
        ArticleRequest request = new ArticleRequest(articleId, true);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchTagTask(String parentTagName, String tagName, String group, String top, BaseTagTask.TaskType taskType,
                             DataFetchMode.FetchMode fetchType, DataCallback callback) {
        // Generic entry point for tag requests; the task type decides what the request asks for
        // and what its Entry holds.
        BaseTagTask request = new BaseTagTask(parentTagName, tagName, group, top, taskType);
        fetchCached(request, request.getEntry(), fetchType, callback);
    }

    public void fetchTagInfo(String tagName, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        BaseTagTask request = new BaseTagTask("", tagName, "", "", BaseTagTask.TaskType.TAG_INFO);
        fetchCached(request, request.getEntry(), fetchType, callback);
    }

    public void fetchBookTags(String tag, String top, String limit, Context context, DataCallback callback) {
        BookTagRequest request = new BookTagRequest(tag, top, limit);
        fetchCached(request, request.getBookEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchChildCats(String parentTagName, DataCallback callback) {
        BaseTagTask request = new BaseTagTask(parentTagName, "", "", "", BaseTagTask.TaskType.CHILD_CAT);
        // Cache first, like fetchCategories, so a stored child category list can answer first.
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_CACHE_FIRST, callback);
    }

    public void fetchBook(Context context, String top, String limit, String uid, String usertoken, DataCallback callback) {
        BookRequest request = new BookRequest(context, top, limit, uid, usertoken);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchTreeCatNew(String parentTagName, DataCallback callback) {
        BaseTagTask request = new BaseTagTask(parentTagName, "", "", "", BaseTagTask.TaskType.TREE_CAT_NEW);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchAdvList(DataFetchMode.FetchMode fetchType, DataCallback callback) {
        AdvParser request = new AdvParser(appContext);
        // The parser is told to update only when the mode can reach the network. With
        // USE_CACHE_ONLY no update is asked for, and any other mode asks for one.
        request.setNeedUpdate(fetchType != DataFetchMode.FetchMode.USE_CACHE_ONLY);
        fetchCached(request, request.getAdvList(), fetchType, callback);
    }

    public void fetchRecommend(DataCallback callback) {
        RecommendRequest request = new RecommendRequest(appContext);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchNoticeList(String userId, String token, DataCallback callback) {
        NoticeRequest request = new NoticeRequest(appContext, userId, token);
        fetch(request, request.getNoticeEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchBanners(DataCallback callback) {
        HkStockSortRequest request = new HkStockSortRequest(appContext);
        fetch(request, request.getStockListEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchGreenList(String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        HomeRequest request = new HomeRequest(appContext, top, limited);
        // The request is always network only; the aces and fetchType arguments are not passed on.
        fetchCached(request, request.getGreenList(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchStockNews(DataCallback callback, int pageIndex, int pageSize) {
        StockNewsRequest request = new StockNewsRequest(appContext, pageIndex, pageSize);
        fetchCached(request, request.getStockNewsEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchMarketIndexTabs(DataCallback callback) {
        MarketIndexTabsRequest request = new MarketIndexTabsRequest(appContext);
        fetchCached(request, request.getTabsEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchTagArticleList(String lastIssueTag, String tagName, String top, String publishTime, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        BaseArticleTask task1 = new TagArticleListTask(lastIssueTag, tagName, top, publishTime);
        // The caller's mode is used, and the result is the task's article list.
        fetchCached(task1, task1.getArticleList(), fetchType, callback);
    }

    /**
     * The articles of each tag of tagNames (comma separated), one group per tag in the order given
     * (an ArticleItem whose subArticleList holds the tag's articles; empty when it has none), as
     * the shop sections list them; null on failure.
     */
    public void fetchTagArticleList(final String tagNames, final DataCallback callback) {
        // tagNames is passed as both lastIssueTag and tagName, with empty top and publishTime, and
        // the load is network only. A result that is not a TagArticleList, null included, is
        // passed on as null.
        fetchTagArticleList(tagNames, tagNames, "", "", DataFetchMode.FetchMode.USE_HTTP_ONLY, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (!(entry instanceof TagArticleList)) {
                    callback.setData(null);
                    return;
                }
                TagArticleList groups = new TagArticleList();
                // One group per comma-separated name, in the given order. For "a, b" with loaded
                // articles tagged a, b, a, the names trim to "a" and "b", giving group a with the
                // first and third article and group b with the second. Articles whose tag is not
                // listed are dropped, and a name listed twice yields two equal groups.
                for (String tagName : tagNames.split(",")) {
                    List<ArticleItem> articles = new ArrayList<ArticleItem>();
                    for (ArticleItem article : ((TagArticleList) entry).getArticleList()) {
                        // Only the requested name is trimmed, not the article's tag name, so an
                        // article tagged " a" with a space never matches.
                        if (TextUtils.equals(tagName.trim(), article.getTagName())) {
                            articles.add(article);
                        }
                    }
                    // Each group is a bare ArticleItem carrying only the tag name and the matching
                    // articles. Its list may be empty, and a group is added either way.
                    ArticleItem group = new ArticleItem();
                    group.setTagName(tagName.trim());
                    group.setSubArticleList(articles);
                    groups.addArticle(group);
                }
                callback.setData(groups);
            }
        });
    }

    public void fetchLatestArticleId(final String tagName, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        LastestArticleTask task2 = new LastestArticleTask(appContext, tagName);
        fetchCached(task2, task2.getLastestArticleId(), fetchType, callback);
    }

    public void fetchMarketSort(DataCallback callback) {
        MarketSortRequest request = new MarketSortRequest(appContext);
        fetchCached(request, request.getSortList(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /** The market overview (MarketBasicInfosEntry: index rows with their articles), or null. */
    public void fetchMarketBasicInfos(final DataCallback callback) {
        // Skips the shared helpers because the result is read from the operate object by
        // getMarketBasicInfosEntry after completion, rather than from an Entry passed in before
        // the call.
        final cn.com.obrafen.api.GetMarketBasicInfoOperate operate = new cn.com.obrafen.api.GetMarketBasicInfoOperate(appContext);
        operate.asyncRequest(appContext, DataFetchMode.FetchMode.USE_HTTP_ONLY, new RequestResultCallback() {
            @Override
            public void onResult(boolean ok, boolean fromHttp) {
                // Goes through postResult, so delivery runs on the handler thread like every other
                // result, with no second hook.
                postResult(ok ? operate.getMarketBasicInfosEntry() : null, callback, fromHttp, null);
            }
        });
    }

    public void fetchMarketList(DataCallback callback) {
        MarketListRequest request = new MarketListRequest(appContext);
        fetch(request, request.getFollowEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchNotices(DataCallback callback) {
        UsCnStockSortRequest request = new UsCnStockSortRequest(appContext);
        fetch(request, request.getStockListEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchSettings(DataCallback callback) {
        // The cached path with network only. The Entry is the request's IP entry, as in
        // fetchIpLocation.
        IpLocationRequest2 request = new IpLocationRequest2(appContext);
        fetchCached(request, request.getIpEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchTagArticleSimple(final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        BaseArticleTask task3 = new TagArticleSimpleRequest(appContext, taglist, top, limited, aces);
        // The cached path with the caller's mode, plus a second hook that does nothing with the
        // result.
        fetchCachedWithCallback(task3, task3.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {

            }
        });
    }

    public void fetchTagList(String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        TagListRequest request = new TagListRequest(appContext, top, limited);
        // The plain asyncRequest path with an empty second hook, so the caller's DataCallback is
        // the only consumer.
        fetchWithCallback(request, request.getEntry(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {

            }
        });
    }

    public void fetchPersonalizedRecommend(Context context, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        // Builds a TagInfo marked as personalized recommend, with no other fields set, and loads
        // it with empty top and limited.
        TagInfoList.TagInfo taglist = new TagInfoList.TagInfo();
        taglist.setPersonalizedRecommend(true);
        BaseArticleTask task4 = new BaseArticleTask(context, taglist, "", "", aces);
        fetchCachedWithCallback(task4, task4.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {

            }
        });
    }

    /**
     * Claims points for one event. The rest of the method runs only while pointsEnabled is false.
     * It needs a logged-in user, skips articles already rewarded for the read event, then uses the
     * first rule that loadPointRules finds still claimable.
     */
    public void recordArticleRead(final String eventType, final String articleId) {
        if (pointsEnabled) {
            return;
        }
        final UserInfo userInfo = UserUtils.getLoginUser(appContext);
        if (userInfo == null) return;
        // The per-user list of rewarded article ids is kept in one preference string: the user's
        // uid followed by the event name is the key, and each rewarded id is appended as "_" plus
        // the id.
        final String key = userInfo.getUid() + "EVENT_ARTILCE_READ";
        String content = UserUtils.getStringPref(appContext, key);

        // Appending "_" before the search lets the last id match too. For stored "_12_34" and id
        // "34", the search text is "_12_34_", which contains "_34_", so the method returns. Id "3"
        // is not found, because "_3_" does not occur. The check applies only to the read event.
        if (TextUtils.equals(eventType, "EVENT_ARTILCE_READ") && (content + "_").contains("_" + articleId + "_")) {
            return;
        }

        // Refills the shared pointRules list, and the line after it reads that list. The two steps
        // must stay in this order, with no other call to loadPointRules between them.
        loadPointRules(eventType);

        if (!ListUtils.isNotEmpty(pointRules)) return;
        final String ruleId = pointRules.get(0);

        // Asks for the points of the chosen rule with num 0 and the article id as the resource id.
        // The callback below runs on the handler thread through postResult.
        addPoint(DataFetchMode.FetchMode.USE_HTTP_FIRST, userInfo.getUid(), userInfo.getToken(), ruleId, 0, articleId,
                new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        // A null or foreign result shows a toast and stops without touching stored
                        // state.
                        if (entry == null || !(entry instanceof AddPointOutEntry)) {
                            SystemUtils.showToast(appContext, "接口返回为空");
                            return;
                        }
                        final AddPointOutEntry addPointOutEntry = (AddPointOutEntry) entry;
                        // An error number of 0 counts as success. A success with no point data
                        // changes nothing, and a nonzero error shows the server's description
                        // instead. A null data part does neither.
                        if (addPointOutEntry.getData() != null && addPointOutEntry.getData().getError().getNo() == 0) {
                            if (!ListUtils.isNotEmpty(addPointOutEntry.getData().getPointdata()))
                                return;
                            // 累计完成获得积分次数
                            try {
                                // Adds one to "num" in the rule's stored JSON, which is what
                                // loadPointRules compares with maxnum. If the stored text is not
                                // valid JSON, the exception skips the whole block, so neither the
                                // article id nor the reward screen is recorded or shown.
                                String ruleJson = UserUtils.getStringPref(appContext, ruleId);
                                JSONObject ruleJo = new JSONObject(ruleJson);
                                ruleJo.put("num", (ruleJo.optInt("num") + 1));
                                UserUtils.saveStringPref(appContext, ruleId, ruleJo.toString());

                                if (TextUtils.equals("EVENT_ARTILCE_READ", eventType)) {
                                    // 保存已经获取积分的文章
                                    UserUtils.saveStringPref(appContext, key, UserUtils.getStringPref(appContext, key) + "_" + articleId);
                                }

                                // The activity starts from the application context, so Android
                                // requires FLAG_ACTIVITY_NEW_TASK. The screen receives the first
                                // point amount with a leading "+", for example "+5" for 5 points.
                                Intent intent = new Intent(appContext, TransActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("point_num", "+" + addPointOutEntry.getData().getPointdata().get(0).getPointnum());
                                appContext.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (addPointOutEntry.getData() != null) {
                            SystemUtils.showToast(appContext, addPointOutEntry.getData().getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Network access follows the caller's mode. The callback receives the request's point entry,
     * or null on failure.
     */
    public void addPoint(DataFetchMode.FetchMode fetchType, String userId, String token, String ruleId, int num, String resourceId, DataCallback callback) {
        AddPointRequest request = new AddPointRequest(appContext, userId, token, ruleId, num, resourceId);
        fetch(request, request.getPointEntry(), fetchType, callback);
    }

    public void fetchTags(String tag_ids, DataCallback callback) {
        TagsRequest request = new TagsRequest(tag_ids);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchScene(Context context, String sceneId, DataCallback callback) {
        SceneRequest request = new SceneRequest(context, sceneId);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchStockSnapshot(DataCallback callback) {
        StockSnapshotRequest request = new StockSnapshotRequest(appContext);
        fetch(request, request.getStockListEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchStockSearch(String msg, StockListEntry.StockEntry stockEntry, DataCallback callback) {
        // The stock entry and message go to the search task, and the result is its stock list.
        StockListTask request = new StockListTask(appContext, stockEntry, msg);
        fetch(request, request.getStockList(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchByValue(String value, DataCallback callback) {
        ValueRequest request = new ValueRequest(value);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchPage(int pageIndex, String type, DataCallback callback) {
        StockNewsTask task2 = new StockNewsTask(appContext, type, pageIndex);
        // The page index and type go to the task, and the result is its stock news entry.
        fetchCached(task2, task2.getStockNews(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchByCode(String code, DataCallback callback) {
        StockNewsRequest2 request = new StockNewsRequest2(appContext, code);
        fetchCached(request, request.getStockNewsEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Runs on a new background thread of its own, not through the shared helpers, and never calls
     * the callback. The only results are the saved city and CommonApplication.city.
     */
    public void resolveCityByIp(DataCallback callback, final String ip) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<String, String>();
                // Authenticates with the app code held by SlateApplication. The body is
                // form-encoded, carrying only the ip field.
                headers.put("Authorization", "APPCODE " + SlateApplication.appCode);
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                Map<String, String> querys = new HashMap<String, String>();
                Map<String, String> bodys = new HashMap<String, String>();
                bodys.put("ip", ip);


                try {
                    String content = HttpHelper.request(UrlBuilder.baseUrl, "/api/ip/city", "POST",
                            headers, querys, bodys);
                    JSONObject ob = new JSONObject(content);
                    // A missing "data" object makes optJSONObject return null, so the next call
                    // throws a NullPointerException. The catch below absorbs it and leaves the
                    // stored city unchanged.
                    content = ob.optJSONObject("data").optString("city");
                    if (!TextUtils.isEmpty(content)) {
                        // Adds the city suffix only when it is missing, so a name that already
                        // ends with it is stored as it came.
                        String city = content.endsWith("市") ? content : content + "市";
                        UserUtils.saveCity(appContext.getApplicationContext(), city);
                        CommonApplication.city = city;
                        Log.e("hhjj", "hhjj content:" + city);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void fetchByLocation(double longitude, double latitude, DataCallback callback) {
        LocationRequest request = new LocationRequest(longitude, latitude);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchIpLocation(DataCallback callback) {
        IpLocationRequest request = new IpLocationRequest(appContext);
        fetchCached(request, request.getIpEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchStockList(DataCallback callback) {
        StockRequest request = new StockRequest(appContext);
        fetchCached(request, request.getStockList(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchStockSort(StockListEntry.StockEntry stockEntry, String sortType, String sort, String pageIndex, DataCallback callback) {
        StockSortRequest request = new StockSortRequest(appContext, stockEntry, sortType, sort, pageIndex);
        // Sort type, order and page index go to the request unchanged, as strings.
        fetch(request, request.getStockListEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchVipDetail(String vipId, DataCallback callback) {
        VipListRequest request = new VipListRequest(appContext, vipId);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchArticlesByTime(String msg, long startTime, long endTime, String top, String level, String offset, DataCallback callback) {
        BaseArticleTask task = new ArticleTagRequest(msg, startTime, endTime, top, level, offset);
        // Start and end times go to the request unchanged, with the level and the offset as
        // strings.
        fetchCached(task, task.getArticleList(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchHomeRecommend(String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        HomeRecommendRequest request = new HomeRecommendRequest(appContext, top, limited);
        // The request is always network only; the aces and fetchType arguments are not passed on.
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchByTag(final String code, DataCallback callback) {
        ArticleListRequest request = new ArticleListRequest(appContext, code);
        fetchCached(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchAccount(Context context, String token, String type, DataCallback callback) {
        UserInfoRequest request = new UserInfoRequest(context, token, type);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchAppInit(Context context, DataCallback callback) {
        AppInitRequest request = new AppInitRequest(context);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void fetchColumnArticles(TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataCallback callback) {
        // Forces network first through the column loader, so a successful load also records the
        // column's update time.
        fetchColumnWithCacheUpdate(taglist, top, limited, aces, DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
    }

    public void submitSubscriptions(String userId, String token, List<SubscribeOrderList.SubscribeColumn> columns, DataCallback callback) {
        SubscribeSubmitRequest request = new SubscribeSubmitRequest(userId, token, columns);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchDownList(DataCallback callback) {
        DownRequest request = new DownRequest(appContext);
        fetchCached(request, request.getDown(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void submitSubscription(String userId, String token, SubscribeOrderList.SubscribeColumn column, DataCallback callback) {
        SubscribeRequest request = new SubscribeRequest(userId, token, column);
        // The callback receives the request's result entry, or null on failure.
        fetch(request, request.getResult(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    public void fetchFollowStatus(String userId, String token, String catid, int status, DataCallback callback) {
        FollowRequest request = new FollowRequest(appContext, userId, token, catid, status, 6);
        fetch(request, request.getEntry(), DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }

    /**
     * Gates recordArticleRead, which returns at once while this is true. It starts true and is
     * package-private.
     */
    boolean pointsEnabled = true;
    /**
     * Rule ids found claimable by the last loadPointRules call. The list is shared across calls
     * and is cleared each time it is refilled.
     */
    private ArrayList<String> pointRules;

    /**
     * Reads the JSON array of rule ids stored under the event name. For the consume-goods event
     * every id is kept without checks. For other events each id's own stored rule is parsed and
     * kept only while it is still claimable.
     */
    private void loadPointRules(String eventType) {
        // A null or empty list is replaced with a new one and a filled list is reused; either way
        // it is emptied before refilling.
        if (!ListUtils.isNotEmpty(pointRules))
            pointRules = new ArrayList<>();
        pointRules.clear();
        Gson gson = new Gson();
        String json = UserUtils.getStringPref(appContext, eventType);
        // Parsed into a raw ArrayList, so Gson turns the JSON strings into String elements, which
        // the casts below depend on. Missing or empty data leaves pointRules empty.
        ArrayList pointList = gson.fromJson(json, ArrayList.class);
        if (!ListUtils.isNotEmpty(pointList))
            return;

        if (TextUtils.equals(eventType, "EVENT_CONSUME_GOODS"))
            pointRules.addAll(pointList);
        else
            for (int i = 0; i < pointList.size(); i++) {
                String ruleJson = UserUtils.getStringPref(appContext, (String) pointList.get(i));
                if (TextUtils.isEmpty(ruleJson))
                    continue;
                PointListOutEntry.PointListOutEntry2.RulesBean rule = gson.fromJson(ruleJson, PointListOutEntry.PointListOutEntry2.RulesBean.class);
                // Rule times are compared in whole seconds since the epoch.
                long time = System.currentTimeMillis() / 1000;
                // Both time bounds are exclusive. With num 2, maxnum 3, start 100, end 200 and now
                // 150, the rule is kept. If num reaches 3, or now is 200, it is dropped.
                if (rule.getNum() < rule.getMaxnum() && time > rule.getStarttime() && time < rule.getEndtime()) {
                    pointRules.add((String) pointList.get(i));
                }
            }
    }

    public void fetchTagArticles(TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        BaseArticleTask task3 = new TagArticleListRequest(appContext, taglist, top, limited, aces);
        // The cached path with the caller's mode and an empty second hook.
        fetchCachedWithCallback(task3, task3.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {

            }
        });
    }

    /**
     * After a successful load that came from the network, stores the tag's app-property update
     * time as both the index and the article update time. Cached or failed results store nothing.
     * fetchTagWithAutoPolicy compares against the stored index time.
     */
    public void fetchTagWithCacheUpdate(Context context, final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, final DataCallback callback) {
        BaseArticleTask task4 = new BaseArticleTask(context, taglist, top, limited, aces);
        fetchCachedWithCallback(task4, task4.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {
                if (entry != null) {
                    if (fromHttp) {
                        CatUpdateTimePrefs.setCatIndexUpdateTime(appContext, taglist.getTagName(), taglist.getAppProperty().getUpdatetime());
                        CatUpdateTimePrefs.setCatArticleUpdateTime(appContext, taglist.getTagName(), taglist.getAppProperty().getUpdatetime());
                    }
                }
            }
        });
    }

    /**
     * Outside debug mode, uses cache first when limited is not "5" and the tag's update time
     * equals the one stored after the last network load, and network first otherwise. For example,
     * with limited "10" and both times "A" it reads cache first, while limited "5" always uses
     * network first. In debug mode it always uses network first.
     */
    public void fetchTagWithAutoPolicy(Context context, final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataCallback callback) {
        DataFetchMode.FetchMode fetchType;
        if (AppConfig.IS_DEBUG == 0) {
            boolean indexNeedsUpdate = !TextUtils.equals(limited, "5") && TextUtils.equals(taglist.getAppProperty().getUpdatetime(), CatUpdateTimePrefs.getCatIndexUpdateTime(appContext, taglist.getTagName()));
            if (indexNeedsUpdate) {
                fetchType = DataFetchMode.FetchMode.USE_CACHE_FIRST;
            } else {
                fetchType = DataFetchMode.FetchMode.USE_HTTP_FIRST;
            }
        } else {
            fetchType = DataFetchMode.FetchMode.USE_HTTP_FIRST;
        }
        fetchTagWithCacheUpdate(context, taglist, top, limited, aces, fetchType, callback);
    }

    /**
     * Like fetchTagWithCacheUpdate, but only the index time is stored, and the value comes from
     * the column update time rather than the app property.
     */
    public void fetchColumnWithCacheUpdate(final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, final DataCallback callback) {
        BaseArticleTask task4 = new TagInfoArticleTask(appContext, taglist, top, limited, aces);
        fetchCachedWithCallback(task4, task4.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {
                if (entry != null) {
                    if (fromHttp) {
                        CatUpdateTimePrefs.setCatIndexUpdateTime(appContext, taglist.getTagName(), taglist.getColoumnupdatetime());
                    }

                }
            }
        });
    }

    /**
     * Same rule as fetchTagWithAutoPolicy, using the column update time, which
     * fetchColumnWithCacheUpdate stores as the index time. A column fetched unchanged since its
     * last network load is read cache first unless limited is "5".
     */
    public void fetchColumnWithAutoPolicy(final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataCallback callback) {
        DataFetchMode.FetchMode fetchType;
        if (AppConfig.IS_DEBUG == 0) {
            boolean indexNeedsUpdate = !TextUtils.equals(limited, "5") && TextUtils.equals(taglist.getColoumnupdatetime(), CatUpdateTimePrefs.getCatIndexUpdateTime(appContext, taglist.getTagName()));
            if (indexNeedsUpdate) {
                fetchType = DataFetchMode.FetchMode.USE_CACHE_FIRST;
            } else {
                fetchType = DataFetchMode.FetchMode.USE_HTTP_FIRST;
            }
        } else {
            fetchType = DataFetchMode.FetchMode.USE_HTTP_FIRST;
        }
        fetchColumnWithCacheUpdate(taglist, top, limited, aces, fetchType, callback);
    }

    public void fetchTagArticlePage(final TagInfoList.TagInfo taglist, String top, String limited, TagArticleList aces, DataFetchMode.FetchMode fetchType, DataCallback callback) {
        // The paged variant: the cached path with the caller's mode and an empty second hook.
        BaseArticleTask task6 = new TagArticlePageRequest(appContext, taglist, top, limited, aces);
        fetchCachedWithCallback(task6, task6.getArticleList(), fetchType, callback, new RequestCallback2() {
            @Override
            public void onResult(Entry entry, boolean fromHttp) {

            }
        });
    }
}
