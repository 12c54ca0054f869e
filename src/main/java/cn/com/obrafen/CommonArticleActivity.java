/*
 * Base screen for reading articles one page at a time in a view pager, with subclasses supplying
 * the article views, the favorite button and the bars. onCreate reads the ArticleParams from the
 * intent, and setContentView then builds the pager and starts loading. Favorites come from the
 * local store; every other list comes from the column's tag info and a fetched column list, with
 * one fallback fetch of the opened article when it is missing. setupArticleList filters and splits
 * the items, finds the start index, and hands the list to setArticleList, which builds a fresh
 * fragment adapter over the shared articleList field. Each fragment lazily posts a message to
 * uiHandler, which builds the page view on the main thread and registers it in webViews, the map
 * that the pause, resume and refresh loops walk.
 */
package cn.com.obrafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.data.db.TagInfoManager;
import cn.com.obrafen.db.ArticleDb;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.listener.FavoriteAction;
import cn.com.obrafen.listener.PageChangeListener;
import cn.com.obrafen.listener.PageFlipListener;
import cn.com.obrafen.listener.ResumablePage;
import cn.com.obrafen.model.AddPointOutEntry;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.PointListOutEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.util.ArticleLinkOpener.ArticleParams;
import cn.com.obrafen.widget.ArticleDetailItem;
import cn.com.obrafen.widget.AtlasViewPager;
import cn.com.obrafen.widget.CommonAtlasView;
import cn.com.obrafen.widget.CommonViewPager;
import cn.com.obrafen.widget.LazyFragment;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详细页面共用基类
 */
public abstract class CommonArticleActivity extends BaseActivity {
    /**
     * Looked up by initViewPager from the layout; setContentView must run first so every later
     * setup step finds it.
     */
    protected CommonViewPager articlePager;
    /**
     * Read from the intent extra; when it is null, setContentView skips all setup. onTagChanged
     * replaces it when the tag differs.
     */
    protected ArticleParams articleParams;
    /**
     * Pages shown by the pager, possibly several per article after splitting. loadFavArticles and
     * onTagDataLoaded replace the list object, and ArticleFragmentAdapter reads this field
     * directly for its count and items.
     */
    protected List<ArticleItem> articleList = new ArrayList<ArticleItem>();
    protected View currentView;
    /**
     * Filled by addReadArticle and cleared by finishWithResult. Page selection and setWebViewState
     * act only on ids already in this list.
     */
    private List<Integer> readArticleIds = new ArrayList<Integer>(); // 记录阅读过的文章ID
    public String uid;
    public ArticleStore articleStore;
    private ArticleDb articleDbHelper;
    public FavoriteAction favBindListener;
    /**
     * Set on each page selection and used as the article id for the points request and the read
     * event.
     */
    private int currentArticleId;
    private ArticleFragmentAdapter pagerAdapter;
    /**
     * Keyed by adapter position and filled by instantiateItem and uiHandler. It is walked by the
     * pause, resume and refresh loops and emptied in onDestroy.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ResumablePage> webViews = new HashMap<Integer, ResumablePage>();
    // 记录当前activity显示的文章的位置
    protected int currentPosition = -1;
    /**
     * Inverted on every onFlip call of viewPagerListener.
     */
    private boolean pageFlipToggle;
    /**
     * Index of the opened article when it is flagged scrollHidden, or -1. Page selection removes
     * that entry once the user moves more than one page away from it.
     */
    private int scrollHiddenPosition = -1;
    private Context context;

    /**
     * Resets the retry flag so setupArticleList may again fall back to fetching the opened
     * article, then reloads without the one-second delay.
     */
    @Override
    public void onErrorClick() {
        hasRetriedLoad = false;
        loadArticleList(false);
    }

    /**
     * Created when the activity is constructed and used for the one-second delayed loads and the
     * 500 ms refresh in onResume.
     */
    protected Handler mainHandler = new Handler();
    private Gson gson = new Gson();

    /**
     * Awards points under rule "4" for the current article. It runs only for a logged-in user with
     * a bound phone, and only while the cached rule still allows it.
     */
    private void requestAddPoint() {
        UserInfo userInfo = UserUtils.getLoginUser(context);
        if (userInfo == null || !userInfo.isBandPhone()) {
            return;
        }
        if (!isPointRuleAvailable("4")) return;
        DataRequester.getInstance(context).addPoint(FetchMode.USE_HTTP_FIRST, userInfo.getUid(), userInfo.getToken(),
                "4", 0, getCurrentArticleId() + "", new DataCallback() {

                    @Override
                    public void setData(Entry result) {
                        if (result != null && result instanceof AddPointOutEntry) {
                            AddPointOutEntry otherList = (AddPointOutEntry) result;
                            // An error number of 0 means the award succeeded; any other number
                            // shows the server's description instead.
                            if (otherList.getData() != null && otherList.getData().getError().getNo() == 0) {
                                try {
                                    String cache = UserUtils.getStringPref(context, "4");
                                    JSONObject jsonObject = new JSONObject(cache);
                                    // Counts this use in the cached rule, so isPointRuleAvailable
                                    // sees it. With num 2 and maxnum 3, success stores 3, and the
                                    // next check fails because 3 < 3 is false.
                                    jsonObject.put("num", jsonObject.optInt("num") + 1);
                                    UserUtils.saveStringPref(context, "4", jsonObject.toString());
                                    // The toast shows the point amount from the first pointdata
                                    // entry.
                                    AddPointOutEntry.AddPointOutEntry2.PointdataBean pointdataBean = otherList.getData()
                                            .getPointdata().get(0);
                                    showToast("加积分" + pointdataBean.getPointnum());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (otherList.getData() != null) {
                                showToast(otherList.getData().getError().getDesc());
                            } else {
                                showToast("接口返回为空");
                            }
                        } else {
                            showToast("接口返回为空");
                        }
                    }
                });
    }

    /**
     * Calls pause on every page registered in webViews.
     */
    private void pauseAllWebViews() {
        if (!webViews.isEmpty()) {
            for (int i : webViews.keySet()) {
                webViews.get(i).pause();
            }
        }
    }

    /**
     * Calls resume on every registered page; text size and line spacing changes end here.
     */
    private void resumeAllWebViews() {
        if (!webViews.isEmpty()) {
            for (int i : webViews.keySet()) {
                webViews.get(i).resume();
            }
        }
    }

    /**
     * Finds the first item whose id equals the opened article's id and records its index only if
     * that item is scrollHidden. The search stops at that first match either way, so for a split
     * article the first page's index is kept.
     */
    private void markScrollHiddenPosition() {
        for (int i = 0; i < articleList.size(); i++) {
            if (articleList.get(i).getArticleId() == articleParams.getArticleId()) {
                if (articleList.get(i).getProperty().getScrollHidden() == 1) {
                    scrollHiddenPosition = i;
                }
                return;
            }
        }
    }

    /**
     * Reads the cached rule JSON stored under ruleId and returns false when nothing is cached.
     * Otherwise it compares times in seconds, with both time bounds exclusive. Example: start 100,
     * end 200, now 150, num 0, maxnum 1 gives true, while now 200 gives false.
     */
    private boolean isPointRuleAvailable(String ruleId) {
        String cache = UserUtils.getStringPref(context, ruleId);
        if (TextUtils.isEmpty(cache)) return false;
        PointListOutEntry.PointListOutEntry2.RulesBean bean = gson.fromJson(cache,
                PointListOutEntry.PointListOutEntry2.RulesBean.class);
        long current = System.currentTimeMillis() / 1000;
        if (bean.getNum() < bean.getMaxnum() && current > bean.getStarttime() && current < bean.getEndtime())
            return true;
        return false;
    }

    /**
     * A type-1 item with more than one page URL becomes one copy per URL, each copy keeping a
     * single URL, in the original order; every other item comes back alone in a one-element list.
     * Example: three URLs give three items.
     */
    private List<ArticleItem> splitPages(ArticleItem input) {
        List<ArticleItem> items = new ArrayList<ArticleItem>();
        if (input.getPageUrlList().size() > 1 && input.getProperty().getType() == 1) {
            ArticleItem temp = new ArticleItem();
            temp.getPageUrlList().clear();
            temp.getPageUrlList().addAll(input.getPageUrlList());
            for (ArticleItem.PhonePageList p : temp.getPageUrlList()) {
                ArticleItem item = input.copy();
                item.getPageUrlList().clear();
                item.getPageUrlList().add(p);
                items.add(item);
            }
        } else {
            items.add(input);
        }
        return items;
    }

    /**
     * Favorites load at once. The Last list always waits one second, and other lists wait one
     * second behind a loading overlay only when delay is true. Every non-favorite path ends in
     * loadTagInfo.
     */
    private void loadArticleList(boolean delay) {
        if (articleParams.getListType() == ListType.Fav) { // 收藏列表直接加载
            loadFavArticles();
        } else if (articleParams.getListType() == ListType.Last) { // last是最新列表
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTagInfo();
                }
            }, 1000);
        } else {
            if (delay) {
                showLoadingOverlay(false);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTagInfo();
                    }
                }, 1000);
            } else {
                loadTagInfo();
            }
        }
    }

    /**
     * 加载一个文章
     * 
     * @param articleId
     */
    private void loadTagArticle(int articleId, final boolean replaceList) {
        // Fetches one article by id, splits it into pages and appends them, so the new start index
        // is the first appended page. Example: size 5 plus 2 pages gives size 7 and index 5.
        // replaceList rebuilds the adapter; otherwise the existing adapter is notified and the
        // pager jumps. An empty result only hides the overlay.
        showLoadingOverlay(false);
        DataRequester.getInstance(this).fetchTagArticle(articleId, new DataCallback() {

            @Override
            public void setData(Entry result) {
                if (result instanceof TagArticleList) {
                    TagArticleList list = (TagArticleList) result;
                    if (ListUtils.isNotEmpty(list.getArticleList())) {
                        ArticleItem input = list.getArticleList().get(0);
                        List<ArticleItem> pages = splitPages(input);
                        articleList.addAll(pages);
                        // A local variable, not the field; setArticleList updates the field
                        // afterwards from the pager.
                        int currentPosition = articleList.size() - pages.size();
                        if (replaceList) {
                            onPageChanged();
                            setArticleList(articleList, currentPosition);
                        } else {
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                            }
                            articlePager.setCurrentItem(currentPosition, false);
                        }
                    }
                    hideProcessOverlay();
                } else {
                    showErrorOverlay();
                }
            }
        });
    }

    /**
     * 加载栏目信息,未加载到就加载列表
     */
    private void loadTagInfo() {
        // With no parent, the tag is looked up by name with an empty parent and a true flag;
        // otherwise by name and parent with a false flag. An empty tag name from the lookup means
        // the tag is not known locally, so the full tag list is fetched; otherwise the merged
        // parent tag is fetched cache-first.
        showLoadingOverlay(false);
        TagInfoList.TagInfo tagInfo;
        if (TextUtils.isEmpty(articleParams.getParent())) {
            tagInfo = TagInfoManager.getInstance(this)
                    .getTagInfo(articleParams.getTagName(), "", true);
        } else {
            tagInfo = TagInfoManager.getInstance(this).getTagInfo(
                    articleParams.getTagName(), articleParams.getParent(), false);
        }
        if (TextUtils.isEmpty(tagInfo.getTagName()))
            loadTagInfoList();
        else
            loadTagInfoDetail(tagInfo.getMergeParentTagInfo(this), true);
    }

    /**
     * 加载文章收藏列表
     */
    private void loadFavArticles() {
        // Synchronous: the list is replaced with the stored favorites for the uid and set up at
        // once, with no network request.
        hideProcessOverlay();
        articleList = articleStore.getFavorites(articleParams.getUid());
        setupArticleList();
    }

    /**
     * 加载栏目具体信息，并加载栏目列表
     * 
     * @param info
     */
    private void loadTagInfoDetail(TagInfoList.TagInfo info, boolean get) {
        // get selects the cache-first fetch that also updates the cache, used from loadTagInfo;
        // false selects the auto-policy fetch, used after loadTagInfoList. Both hand their result
        // to onTagDataLoaded.
        if (get) {
            DataRequester.getInstance(this).fetchTagWithCacheUpdate(this, info, "", "", null,
                    FetchMode.USE_CACHE_FIRST, new DataCallback() {

                        @Override
                        public void setData(Entry result) {
                            onTagDataLoaded(result);
                        }
                    });
        } else {
            DataRequester.getInstance(this).fetchTagWithAutoPolicy(this, info, "", "", null,
                    new DataCallback() {

                        @Override
                        public void setData(Entry result) {
                            onTagDataLoaded(result);
                        }
                    });
        }
    }

    /**
     * Copies the fetched list into a new ArrayList, so the clear and addAll in setupArticleList
     * change only the activity's own list. The subclass hook runs after either branch.
     */
    public void onTagDataLoaded(Entry result) {
        if (result instanceof TagArticleList) {
            // The column's articles become the pages, at the opened one (fetched alone when missing).
            articleList = new ArrayList<ArticleItem>(((TagArticleList) result).getArticleList());
            hideProcessOverlay();
            if (articleList.isEmpty()) loadTagArticle(articleParams.getArticleId(), true);
            else setupArticleList();
            onTagArticleListLoaded((TagArticleList) result);
        } else {
            showErrorOverlay();
        }
    }

    /**
     * No-op hook for subclasses, called with every successfully fetched column list.
     */
    protected void onTagArticleListLoaded(TagArticleList dArticleList) {
    }

    /**
     * 加载一个完整栏目列表
     */
    private void loadTagInfoList() {
        // Fetches the tag list for the tag name cache-first and loads the first entry's articles.
        // An empty list or a result of another type shows the error overlay.
        DataRequester.getInstance(this).fetchTagInfo(articleParams.getTagName(),
                FetchMode.USE_CACHE_FIRST, new DataCallback() {

                    @Override
                    public void setData(Entry result) {
                        if (result instanceof TagInfoList) {
                            TagInfoList data = (TagInfoList) result;
                            if (ListUtils.isNotEmpty(data.getList()))
                                loadTagInfoDetail(data.getList().get(0), false);
                            else
                                showErrorOverlay();
                        } else {
                            showErrorOverlay();
                        }
                    }
                });
    }

    /**
     * Leaves articleParams null when the intent has no extras, which later makes setContentView
     * skip setup.
     */
    private void readIntentArticle() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            articleParams = (ArticleParams) getIntent().getExtras().get(
                    "transferarticle");
        }
    }

    /**
     * Seeding lastClickTime with the current second makes a back press in that same second get
     * ignored by checkClickInterval.
     */
    private void setupPageListener() {
        articleStore = ArticleStore.getInstance(this);
        articleDbHelper = ArticleDb.getInstance(this);
        lastClickTime = System.currentTimeMillis() / 1000;
        articlePager.setListener(new PageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // An index beyond the list is ignored.
                if (articleList.size() <= arg0)
                    return;
                // Example: a hidden article at 3 is removed when page 5 is selected, but kept for
                // page 4. After removal the method returns, so that selection is not bound or
                // recorded.
                if (scrollHiddenPosition != -1) {
                    if (Math.abs(arg0 - scrollHiddenPosition) > 1) {
                        articleList.remove(articleList.get(scrollHiddenPosition));
                        scrollHiddenPosition = -1;
                        pagerAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                ArticleItem now = articleList.get(arg0);
                currentPosition = arg0;
                // bind fav status
                bindFavState(arg0);
                onPageSelectedHook(arg0);
                CommonArticleActivity.this.onPageSelected(arg0);

                currentArticleId = now.getArticleId();
                // record read article
                if (readArticleIds.contains(currentArticleId)) {
                    // Only ids already added through addReadArticle are marked read in the
                    // database, logged as an event, and sent to read history with a count of 1;
                    // the response is ignored.
                    articleDbHelper.markRead(now.getArticleId());
                    ActivityHelper.recordEvent(context, articleParams.getTagName(), now.getArticleId()
                            + "", now.getTitle());
                    PayManager.getInstance(context).addReadHistory(now.getArticleId(), 1, now.getCat_id(),
                            new ResponseCallback() {

                                @Override
                                public void onResult(boolean result, String msg, boolean isCache) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Handed out by getFavListener; its only effect is flipping pageFlipToggle.
     */
    private PageFlipListener viewPagerListener = new PageFlipListener() {

        @Override
        public void onFlip() {
            if (pageFlipToggle) {
                pageFlipToggle = false;
            } else {
                pageFlipToggle = true;
            }
        }
    };

    public PageFlipListener getFavListener() {
        return viewPagerListener;
    }

    /**
     * Hook called just before the list is rebuilt by loadTagArticle and setupArticleList.
     */
    public void onPageChanged() {
    }

    /**
     * Hook called from page selection and from setArticleList with the start index.
     */
    public void onPageSelected(int index) {

    }

    /**
     * 页面被选中时回调
     * 
     * @param pos
     */
    protected void onPageSelectedHook(int pos) {
    }

    /**
     * 刷新当前页面
     */
    private void refreshCurrentPage() {
        // Records a page view, then rebuilds the whole adapter at the current index, so every page
        // is created again; toggleNightMode relies on this.
        if (!ListUtils.isNotEmpty(articleList)) {
            return;
        }
        int cur = articlePager.getCurrentItem();
        if (articleList.size() <= cur)
            return;
        ActivityHelper.recordPageView(this, articleList.get(cur).getArticleId() + "",
                articleParams.getTagName());
        setArticleList(articleList, cur);
    }

    /**
     * 根据list和position显示viewpager
     * 
     * @param articleList
     * @param position
     */
    private void setArticleList(List<ArticleItem> articleList, int position) {
        // Each call makes a new adapter. The adapter reads the articleList field, while the
        // parameter goes to the pager's setList, and every caller here passes the field. An empty
        // list leaves the pager unchanged.
        if (ListUtils.isNotEmpty(articleList)) {
            pagerAdapter = new ArticleFragmentAdapter(getSupportFragmentManager());
            articlePager.setAdapter(pagerAdapter);

            articlePager.setList(articleList);
            articlePager.setCurrentItem(position, false);
            // The field is taken back from the pager after the move, not copied from the argument.
            currentPosition = articlePager.getCurrentItem();
            bindFavState(position);
            onPageSelected(position);
        }
    }

    /**
     * A paid article (level > 0) that the user's level cannot read shows a toast instead of
     * saving; otherwise it is favorited with the bound listener. The button state is rebound
     * afterwards in both cases.
     */
    public void buyFavorite() {
        if (!ListUtils.isNotEmpty(articleList)) {
            return;
        }
        int cur = articlePager.getCurrentItem();
        final String user = articleParams.getUid();
        if (articleList.size() > cur) {

            ArticleItem article = articleList.get(cur);
            if (article.getProperty().getLevel() > 0
                    && !UserUtils.hasReadLevel(context, article.getProperty().getLevel())) {
                Toast.makeText(context, R.string.pay_for_fav, Toast.LENGTH_SHORT).show();
            } else
                ArticleActions.addFavorite(this, article, user, favBindListener);
        }
        bindFavState(cur);
    }

    /**
     * Called by bindFavStatus with whether the shown article is in the favorites store for the
     * user.
     */
    protected abstract void setFavButton(boolean isFaved);

    /**
     * 绑定收藏状态
     * 
     * @param pos
     */
    protected void bindFavState(int pos) {
        // A null article, for index -1 or past the end, leaves the button unchanged.
        final ArticleItem detail = getArticleAt(pos);
        bindFavStatus(detail, articleParams.getUid());
    }

    protected void bindFavStatus(final ArticleItem detail, final String user) {
        if (detail != null) {
            if (articleStore.isFavorited(detail.getArticleId(), user))
                setFavButton(true);
            else
                setFavButton(false);
        }
    }

    /**
     * Duplicates are allowed; the list is only ever checked with contains.
     */
    public void addReadArticle(int articleId) {
        this.readArticleIds.add(articleId);
    }

    /**
     * Text size stays within 1..5 and moves one step at a time; at a bound it returns without
     * saving. Example: 3 with bigger saves 4, while 5 with bigger changes nothing. Nothing happens
     * when the list is empty.
     */
    public void changeTextSize(boolean bigger) {
        if (!ListUtils.isNotEmpty(articleList)) {
            return;
        }
        int currentTextSize = AdStat.getTextSize(this);
        if (bigger) {
            if (currentTextSize == 5)
                return;
            currentTextSize++;
        } else {
            if (currentTextSize == 1)
                return;
            currentTextSize--;
        }
        AdStat.setTextSize(this, currentTextSize);
        resumeAllWebViews();
    }

    /**
     * Same 1..5 stepping as text size, but with no check for an empty list.
     */
    public void changeLineSpacing(boolean largger) {
        int currentLineSpacing = AdStat.getLineSpacing(this);
        if (largger) {
            if (currentLineSpacing == 5)
                return;
            currentLineSpacing++;
        } else {
            if (currentLineSpacing == 1)
                return;
            currentLineSpacing--;
        }
        AdStat.setLineSpacing(this, currentLineSpacing);
        resumeAllWebViews();
    }

    public void toggleNightMode() {
        // Flips the stored night mode between 1 (day) and 2 (night), turning any other value into
        // 1, then rebuilds the current page.
        if (AdStat.getNightMode(this) == 1)
            AdStat.setNightMode(this, 2);
        else
            AdStat.setNightMode(this, 1);
        refreshCurrentPage();
    }

    /**
     * 处理返回键：广告情况打开启动页，否则 finishWithResult
     */
    public void handleExit() {
        if (checkClickInterval()) { // 响应间隔>1s，防止点击过快导致响应错误的问题
            // Same branches as the back key: while an ad is showing, the splash screen opens and
            // the flag is cleared; otherwise the screen finishes with a result.
            if (AdvActivity.advShowing) {
                Intent intent = new Intent(this, SlateApplication.splashActivityClass);
                intent.putExtra("from_activity", "splash");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.alpha_out_1s, R.anim.alpha_in_1s);
                AdvActivity.advShowing = false;
            } else {
                finishWithResult();
            }
        }
    }

    /**
     * Stored in whole seconds.
     */
    private long lastClickTime = 0L;

    /**
     * Compares truncated seconds, so 10.9 s and 11.0 s pass as a one-second gap, while 11.0 s and
     * 11.9 s fail.
     */
    protected boolean checkClickInterval() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClickTime >= 1) {
            lastClickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the read ids before finishing with RESULT_OK and a zoom/slide transition.
     */
    protected void finishWithResult() {
        readArticleIds.clear();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.right_out);
    }

    /**
     * Returns null for -1, for a null list and for any index past the end; callers rely on this
     * null.
     */
    protected ArticleItem getArticleAt(int position) {
        if (position == -1)
            return null;
        if (articleList == null) {
            return null;
        }
        if (articleList.size() > position)
            return articleList.get(position);
        return null;
    }

    /**
     * 0 until the first page is selected.
     */
    public int getCurrentArticleId() {
        return currentArticleId;
    }

    public View getCurrentView() {
        return currentView;
    }

    protected ArticleItem getCurrentArticle() {
        return getArticleAt(currentPosition);
    }

    public String getCurrentUid() {
        return articleParams.getUid();
    }

    /**
     * Allows one fallback fetch of the opened article per load; onErrorClick resets it.
     */
    private boolean hasRetriedLoad = false;

    /**
     * 根据articleParams生成具体articlelist
     */
    protected void setupArticleList() {
        if (!ListUtils.isNotEmpty(articleList))
            return;
        int size = articleList.size();
        // A single item is shown as it is, without scroll-hidden filtering or page splitting.
        if (size == 1) {
            setArticleList(articleList, 0);
            return;
        }
        // Keeps items that are not scrollHidden, plus the opened article even if it is, and splits
        // each kept item. Example: with [A, B hidden, C], opening B keeps all three, while opening
        // A keeps [A, C].
        List<ArticleItem> articles = new ArrayList<ArticleItem>();
        for (int i = 0; i < size; i++) {
            ArticleItem data = articleList.get(i);
            if (data.getProperty().getScrollHidden() != 1 || (data.getArticleId() == articleParams.getArticleId())) {
                articles.addAll(splitPages(data));
            }
        }

        articleList.clear();
        articleList.addAll(articles);

        int currentPosition = 0;
        // A positive advId matches by advId; otherwise matching is by article id. When both ids
        // are -1 the start index stays 0 without a search.
        if (articleParams.getArticleId() != -1 || articleParams.getAdvId() != -1) {
            size = articleList.size();
            currentPosition = -1;
            for (int i = 0; i < size; i++) {
                if (articleParams.getAdvId() > 0 ? articleList.get(i).getAdvId() == articleParams
                        .getAdvId() : articleList.get(i).getArticleId() == articleParams.getArticleId()) {
                    currentPosition = i;
                    break;
                }
            }
        }
        // Not found: the opened article is fetched once and appended. On a second miss, the start
        // index falls back to 0.
        if (currentPosition == -1 && !hasRetriedLoad) {
            hasRetriedLoad = true;
            loadTagArticle(articleParams.getArticleId(), true);
            return;
        }

        if (currentPosition == -1)
            currentPosition = 0;

        markScrollHiddenPosition();
        onPageChanged();
        setArticleList(articleList, currentPosition);
    }

    /**
     * 调整articlePager的顶部边距，使其不被顶部栏遮盖
     */
    protected void adjustTopMargin() {
        // The pager's layout params must be RelativeLayout params; the top margin becomes the
        // toolbar height.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) articlePager
                .getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.article_toolbar_height);
    }

    protected void initViewPager() {
        articlePager = (CommonViewPager) findViewById(R.id.default_article_viewpager);
        // Keeps one page on each side of the current one alive.
        articlePager.setOffscreenPageLimit(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The params are read here, before a subclass's setContentView call needs them.
        super.onCreate(savedInstanceState);
        context = this;
        articleList.clear();
        readIntentArticle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registered pages and the list when the activity is destroyed.
        if (!webViews.isEmpty()) {
            webViews.clear();
        }
        articleList.clear();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 响应返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A back press within the same second is consumed and does nothing.
            if (!checkClickInterval()) return true;
            if (AdvActivity.advShowing) {
                Intent intent = new Intent(this, SlateApplication.splashActivityClass);
                intent.putExtra("from_activity", "splash");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.alpha_out_1s, R.anim.alpha_in_1s);
                AdvActivity.advShowing = false;
                return true;
            } else {
                // An open screenshot-share view is dismissed first, and the back press is
                // consumed.
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                View view = decorView.findViewById(R.id.shot_share_root_view);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    decorView.removeView(view);
                    return true;
                }
                finishWithResult();
                return true;
            }

        }
        // Other keys and repeated back events go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the global flag is set, every registered page is refreshed after 500 ms; the flag
        // is not reset here.
        if (SlateApplication.needRefresh) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!webViews.isEmpty()) {
                        for (int i : webViews.keySet()) {
                            webViews.get(i).refreshView();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * 跳转到advid对应的广告页面
     * 
     * @param advId
     */
    public void jumpToAdvArticle(int advId) {
        // Jumps to the first page with a matching advId; when there is none, nothing changes.
        int position = -1;
        int size = articleList.size();
        for (int i = 0; i < size; i++) {
            if (articleList.get(i).getAdvId() == advId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            bindFavState(position);
            articlePager.setCurrentItem(position, false);
        }
    }

    /**
     * 通知文章tag改变
     * 
     * @param params
     */
    public void onTagChanged(ArticleParams params) {
        // For the same tag, a page already in the list is shown directly; a missing article is
        // fetched and appended without rebuilding the adapter. A different tag replaces the params
        // and reloads the list.
        if (params.getTagName().equals(this.articleParams.getTagName())) {
            int targetPosition = -1;
            int size = articleList.size();
            int targetId = params.getArticleId();
            for (int i = 0; i < size; i++) {
                if (articleList.get(i).getArticleId() == targetId) {
                    targetPosition = i;
                    break;
                }
            }
            // 在目前的articlelist中寻找到目标文章
            if (targetPosition != -1) {
                bindFavState(targetPosition);
                articlePager.setCurrentItem(targetPosition, false);
            } else {
                loadTagArticle(targetId, false);
            }
        } else {
            this.articleParams = params;
            loadArticleList(false);
        }
    }

    public void setBindFavToUserListener(FavoriteAction bindFavToUserListener) {
        // The listener is passed to ArticleActions.addFavorite by buyFavorite.
        favBindListener = bindFavToUserListener;
    }

    /**
     * Called from ArticlePagerAdapter.setPrimaryItem for CommonAtlasView pages.
     */
    protected abstract AtlasViewPager createAtlasPager(Object view);

    /**
     * Builds the view for one page; used by uiHandler and by ArticlePagerAdapter.
     */
    protected abstract View createArticleView(ArticleItem detail);

    /**
     * 设置top bar和fav bar的状态
     * 
     * @param top
     * @param bottom
     */
    protected abstract void setBarVisibility(boolean top, boolean bottom, boolean comment,
            boolean best_comment);

    @Override
    public void setContentView(int layoutResID) {
        // -1 selects the default layout. The setup order matters: the pager must exist before the
        // listener is set and loading starts.
        super.setContentView(layoutResID == -1 ? R.layout.default_article_activity : layoutResID);
        // 参数为null时不初始化
        if (articleParams == null) {
            return;
        }
        initViewPager();
        initProcessViews();
        setupPageListener();
        loadArticleList(false);
    }

    /**
     * View-based adapter that builds views directly and, when the primary page changes, moves the
     * current view and pauses or resumes its web view.
     */
    private class ArticlePagerAdapter extends BasePagerAdapter<ArticleItem> {

        public ArticlePagerAdapter(Context context, List<ArticleItem> items) {
            super(context, items);
        }

        /**
         * Only an ArticleDetailItem with a detail and a web view whose article id is in
         * readArticleIds is resumed or paused.
         */
        private void setWebViewState(View view, boolean open) {
            if (!(view instanceof ArticleDetailItem))
                return;
            ArticleDetailItem item = (ArticleDetailItem) view;
            if (item != null && item.getDetail() != null && item.getWebView() != null) {
                if (readArticleIds.contains(item.getDetail().getArticleId())) {
                    if (open) {
                        item.getWebView().onResume();
                    } else {
                        item.getWebView().onPause();
                    }
                }
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, int pos, Object object) {
            // The same index does nothing. Otherwise a read event is recorded for the previous
            // currentArticleId, and the old view is paused before the new one is set.
            if (currentPosition == pos) {
                return;
            }
            DataRequester.getInstance(context).recordArticleRead(
                    "EVENT_ARTILCE_READ", currentArticleId + "");
            // 关闭上一个view
            setWebViewState(currentView, false);
            if (object instanceof CommonAtlasView) {
                articlePager.setPager(createAtlasPager(object));
                currentView = (View) object;
            } else if (object instanceof ArticleDetailItem) {
                currentView = (View) object;
                articlePager.setArticleDetailItem((ArticleDetailItem) object);
                // 打开新的view
                setWebViewState(currentView, true);
            } else {
                currentView = null;
                articlePager.setPager(null);
                articlePager.setArticleDetailItem(null);
            }
            currentPosition = pos;
        };

        @Override
        public View createView(ArticleItem t) {
            return createArticleView(t);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry for the current position is kept even when its view is destroyed.
            if (webViews.containsKey(position) && position != currentPosition) {
                webViews.remove(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ArticleItem item = items.get(position);
            View view = createView(item);
            // The view's tag holds the item's scrollHidden flag.
            view.setTag(item.getProperty().getScrollHidden());
            container.addView(view);
            if (view instanceof ResumablePage) {
                webViews.put(position, (ResumablePage) view);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Only Fav and Last have their own branches in loadArticleList; every other value takes the
     * default tag path.
     */
    public static enum ListType {
        Default, Fav, Last,
         Search, Green
    }

    /**
     * Handles message 110 from ArticleDetailFragment by hiding the overlay, replacing the
     * container's contents with a freshly built page view, and registering that view under the
     * fragment's position.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110){
                hideProcessOverlay();
                Object object = msg.obj;
                if (object != null && object instanceof PageMessage){
                    PageMessage pageMessage = (PageMessage) object;
                    pageMessage.container.removeAllViews();
                    ArticleItem articleItem = pageMessage.articleItem;
                    View view = createArticleView(articleItem);
                    view.setTag(articleItem.getProperty().getScrollHidden());
                    pageMessage.container.addView(view);
                    if (view instanceof ResumablePage) {
                        webViews.put(pageMessage.position, (ResumablePage) view);
                    }
                }
            }
        }
    };

    /**
     * Count and items come from the current articleList field; each fragment gets its item, its
     * index and uiHandler.
     */
    public class ArticleFragmentAdapter extends FragmentStatePagerAdapter {

        public ArticleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return articleList.size();
        }

        @Override
        public Fragment getItem(int i) {
            ArticleItem item = articleList.get(i);
            ArticleDetailFragment fragment = new ArticleDetailFragment(item,i,uiHandler);
            return fragment;
        }
    }

    /**
     * The no-argument constructor leaves all fields null; with a null handler, onLazyLoad sends
     * nothing.
     */
    @SuppressLint("ValidFragment")
    public static class ArticleDetailFragment extends LazyFragment{

        private LinearLayout rootView;
        private ArticleItem articleItem;
        private int position;
        private Handler handler;

        public ArticleDetailFragment(){

        }

        public ArticleDetailFragment(ArticleItem item,int position,Handler handler){
            this.articleItem = item;
            this.position = position;
            this.handler = handler;
        }


        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // The inflated layout must contain root_view, which becomes the container for the
            // built page.
            rootView = view.findViewById(R.id.root_view);
        }

        @Override
        protected void onLazyLoad() {
            PageMessage message = new PageMessage(position,rootView,articleItem);
            if (handler != null){
                Message msg = new Message();
                msg.obj = message;
                msg.what = 110;
                // The handler is shared by every fragment, so a pending build from any fragment is
                // dropped when another loads within 100 ms.
                handler.removeMessages(110);//移除之前的，只执行最新的
                handler.sendMessageDelayed(msg,100);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflates only an empty shell; the page itself is added later by uiHandler.
            return inflater.inflate(R.layout.article_web_detail_layout,container,false);
        }
    }

    /**
     * Carries a page's position, container and item from a fragment to uiHandler; its private
     * fields are read by the enclosing class.
     */
    public static class PageMessage{
        private int position;
        private LinearLayout container;
        private ArticleItem articleItem;

        public PageMessage(int position,LinearLayout container,ArticleItem articleItem){
            this.position = position;
            this.container = container;
            this.articleItem = articleItem;
        }
    }

}
