/*
 * One page of the index pager, built for a single tag. The constructor inflates the layout,
 * chooses by tag group whether the content frame, image or web view shows, and registers with the
 * index and lifecycle observables; destroy undoes that registration. loadData loads ad and web
 * groups straight from their URL. Other groups fetch the tag's articles, then the column index,
 * load a template once, may merge a marquee line, and render into a vertical gallery or an
 * IndexListPage. The rendered flag blocks repeat loads until refresh, reloadTop or selectPosition
 * clears it, and outcomes reach the caller's ToggleListener through notifyCallback.
 */
package cn.com.obrafen.views.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.data.db.TagInfoManager;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.listener.ProcessListener;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.AppLog;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.ViewsApplication;
import cn.com.obrafen.views.ViewsMainActivity;
import cn.com.obrafen.views.adapter.ListAdapter;
import cn.com.obrafen.views.callback.ToggleListener;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.views.helper.TemplateLoader;
import cn.com.obrafen.views.solo.SoloView;
import cn.com.obrafen.views.widget.VerticalGallery;
import cn.com.obrafen.widget.RedProcess;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.StatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexPagerItem implements Observer, ListAdapter.ItemActionListener {

    protected Context context;

    /**
     * Null until loadSubColumns runs; it feeds both the list page and the head view, and
     * selectPosition reads it without a null check.
     */
    protected TagInfoList subTagList;

    //标识数据已经填充到布局中 ,避免重复请求刷新页面
    protected boolean rendered;

    protected TagInfoList.TagInfo tagInfo;

    private RelativeLayout rootView;

    /**
     * 主体布局
     */
    private LinearLayout contentLayout;

    private ImageView imageView;

    private FrameLayout headFrame, contentFrame;

    private SoloView headView;

    /**
     * errorView stays null in the app type 20 layout, so every use of it is guarded.
     */
    private View loadingView, pageLayout, errorView, headDivider;

    private IndexWebView webView;

    private VerticalGallery widgetView;

    private IndexListPage pageList;

    /**
     * Loaded once by openTemplate and then reused for every later render of this page.
     */
    private PageConfig template;

    protected ListAdapter adapter;

    /**
     * Stored by selectPosition and only read back through getHeadOffset.
     */
    private int headOffset;

    @SuppressLint("InflateParams")
    private void initViews() {
        // With no tag nothing is inflated, and rootView, and therefore getView, stays null.
        if (tagInfo == null) {
            return;
        }
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.index_view_pager_item, null);
        // Tagging the root with this item lets code holding only the view get back to its page.
        rootView.setTag(this);
        // The type 20 branch uses the weekly views, has no error view and shows the overlay at
        // once; every other type uses the standard loading and error views.
        if (AppConfig.getAppType() == 20) {
            pageLayout = rootView
                    .findViewById(R.id.pager_item_layout_weekly);
            loadingView = rootView
                    .findViewById(R.id.pager_item_loading_weekly);
            pageLayout.setVisibility(View.VISIBLE);
        } else {
            pageLayout = rootView.findViewById(R.id.pager_item_layout);
            loadingView = rootView.findViewById(R.id.pager_item_loading);
            errorView = rootView.findViewById(R.id.pager_item_error);
        }
        contentLayout = (LinearLayout) rootView.findViewById(R.id.pager_item_content);
        headFrame = (FrameLayout) rootView
                .findViewById(R.id.pager_item_head_frame);
        contentFrame = (FrameLayout) rootView
                .findViewById(R.id.pager_item_frame);
        headDivider = rootView
                .findViewById(R.id.pager_item_head_frame_divider);
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the error view retries as an initial load with no tag and no
                    // callback, so the loading overlay shows again.
                    loadData("", false, false, null, null);
                }
            });
        }
        webView = (IndexWebView) rootView
                .findViewById(R.id.pager_item_webview);
        // The web view drives the same loading and error overlay that list loads use.
        webView.setProcessListener(new ProcessListener() {

            @Override
            public void onProcessChanged(int style) {
                if (style == 0) {
                    hideLoading();
                } else if (style == 1) {
                    showLoading();
                } else if (style == 2) {
                    showError();
                }
            }
        });
        imageView = (ImageView) rootView
                .findViewById(R.id.pager_item_imageview);
        ImageHelper.loadImage(imageView, "placeholder");
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image click opens only the first source's link, and only when the ad has at
                // least one source.
                if (tagInfo.getAdvItem() != null
                        && ListUtils.isNotEmpty(tagInfo.getAdvItem().getSourceList())) {
                    LinkRouter.openLink(context, tagInfo.getAdvItem().getSourceList().get(0).getLink(),
                            new Entry[]{new ArticleItem()}, rootView);
                }
            }
        });

        // Only the default branch starts the loading overlay; the ad and web groups show their
        // content when loadData sets a URL.
        if (tagInfo.getGroup() == -1) {// 广告
            if (tagInfo.getAdvItem() != null) {
                AdvList.AdvItem advItem = tagInfo.getAdvItem();
                if (advItem.getShowType() == 1) {// 富文本
                    contentFrame.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else if (advItem.getShowType() == 0) {// 图片
                    contentFrame.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        } else if (tagInfo.getGroup() == 7) {// 内嵌web
            contentFrame.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else if (tagInfo.getGroup() == 99) {
            contentFrame.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            // Group 99 hides all three containers and hands contentLayout to the activity, but
            // only when the context is a CommonMainActivity.
            if (context != null && context instanceof CommonMainActivity) {
                CommonMainActivity commonMainActivity = (CommonMainActivity) context;
                commonMainActivity.attachContentView(contentLayout);
            }
        } else {
            contentFrame.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            showLoading();
        }
    }

    protected String getApiTagName() {
        // Uses the merge name when it is non-empty and falls back to the tag name; the category
        // subclass always returns the tag name.
        String tag = tagInfo.getMergeName(true);
        return TextUtils.isEmpty(tag) ? tagInfo.getTagName() : tag;
    }

    protected boolean shouldShowHead() {
        // A level-2 tag follows its parent's showChildren, looked up through TagInfoManager; any
        // other tag uses its own flag.
        if (tagInfo.getTagLevel() == 2) {
            return TagInfoManager.getInstance(context).getTagInfo(tagInfo.getParentTagName(), "", true).showChildren();
        }
        return tagInfo.showChildren();
    }

    protected boolean isNullJson(JSONObject object) {
        // Treats both a Java null and the JSONObject.NULL sentinel as an absent object.
        return JSONObject.NULL.equals(object) || object == null;
    }

    public List<View> getHeadViews() {
        // The head frame always comes first, followed by the list page's headers, or by the
        // gallery's pager when no list page exists.
        List<View> views = new ArrayList<>();
        views.add(headFrame);
        if (pageList != null) {
            views.addAll(pageList.getHeaderViews());
        } else if (widgetView != null) {
            views.add(widgetView.getViewPager());
        }
        return views;
    }

    /**
     * Expects decimal "r,g,b", so "255,0,128" gives Color.rgb(255,0,128). Empty text or a part
     * count other than three returns 0. A bad part stops parsing and leaves it and the later parts
     * at 0, so "12,x,5" gives rgb(12,0,0).
     */
    private int parseColor(String colorString) {
        if (!TextUtils.isEmpty(colorString)) {
            String[] arr = colorString.split(",");
            if (arr.length == 3) {
                int r = 0, g = 0, b = 0;
                try {
                    r = Integer.parseInt(arr[0]);
                    g = Integer.parseInt(arr[1]);
                    b = Integer.parseInt(arr[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return Color.rgb(r, g, b);
            }
        }
        return 0;
    }

    public TagInfoList.ColumnProperty parseColumnProperty(JSONObject object) {
        // Missing keys take the optString and optInt defaults of empty text and 0, and an absent
        // object yields a default ColumnProperty.
        TagInfoList.ColumnProperty cp = new TagInfoList.ColumnProperty();
        if (!isNullJson(object)) {
            cp.setTemplate(object.optString("template"));
            cp.setName(object.optString("name"));
            cp.setEname(object.optString("ename"));
            cp.setCname(object.optString("cname"));
            cp.setColor(parseColor(object.optString("color")));
            cp.setNoColumn(object.optInt("noColumn"));
            cp.setNoMenuBar(object.optInt("noMenuBar"));
            cp.setNoLeftMenu(object.optInt("noLeftMenu"));
            cp.setHasSpecialColumn(object.optInt("hasSpecialColumn"));
            cp.setIsMergeChild(object.optInt("isMergeChild"));
        }
        return cp;
    }

    protected void loadArticleList(final TagInfoList.TagInfo tagInfo,
                                   final String top, final boolean isRefresh, final boolean isLoadMore,
                                   final ToggleListener callBack, final TagArticleList articleList) {
        // Only an initial load shows the overlay; refresh and load-more keep the current content
        // on screen.
        if (!isRefresh && !isLoadMore) {showLoading();}
        AppLog.log("BbwcHome", "getArticleList tag="
                + tagInfo.getTagName() + ", apiTag=" + getApiTagName()
                + ", top=" + top
                + ", isRefresh=" + isRefresh
                + ", isLoadMore=" + isLoadMore
                + ", IS_DEBUG=" + AppConfig.IS_DEBUG);
        DataRequester.getInstance(this.context).fetchTagWithAutoPolicy(this.context, tagInfo, top, "", null, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry instanceof TagArticleList) {
                    TagArticleList list = (TagArticleList) entry;
                    int articleCount = list.getArticleList() == null ? 0 : list.getArticleList().size();
                    AppLog.log("BbwcHome", "getArticleList setData tag=" + tagInfo.getTagName() + ", articleSize=" + articleCount);
                    // The column index is requested only when the tag returned articles. On an
                    // empty result nothing is rendered, and callBack is notified here.
                    if (ListUtils.isNotEmpty(list.getArticleList())) {
                        // The subscribe flag and column property are copied onto the tag before
                        // the index request; malformed column JSON leaves the old property in
                        // place.
                        tagInfo.setEnablesubscribe(list.getEnablesubscribe());
                        try {
                            tagInfo.setColumnProperty(parseColumnProperty(new JSONObject(list.getColumnJson())));
                        } catch (JSONException ignore) {
                        }
                        loadCatIndex(tagInfo, top, isRefresh, isLoadMore, callBack, articleList);
                    } else {
                        AppLog.log("BbwcHome", "getArticleList empty, skip getCatIndex tag=" + tagInfo.getTagName());
                        // An empty load-more page tells the list's nav view that nothing more is
                        // available.
                        if (isLoadMore && pageList != null && pageList.getNavListView() != null) {
                            pageList.getNavListView().setHasMore(false);
                        }
                        notifyCallback(callBack, isRefresh, isLoadMore, false);
                    }
                } else {
                    AppLog.log("BbwcHome", "getArticleList setData invalid entry=" + entry + ", tag=" + tagInfo.getTagName());
                    // The error screen is reserved for initial loads, but every mode still reports
                    // failure to the callback.
                    if (!isRefresh && !isLoadMore) {
                        showError();
                    }
                    notifyCallback(callBack, isRefresh, isLoadMore, false);
                }
            }
        });
    }

    private void loadCatIndex(final TagInfoList.TagInfo tagInfo, String top, final boolean isRefresh,
                              final boolean isLoadMore, final ToggleListener callBack, TagArticleList articleList) {
        // Replacing the field means a sub-column passed through loadColumn becomes this page's tag
        // for later loads, logs and head checks.
        this.tagInfo = tagInfo;
        AppLog.log("BbwcHome", "getCatIndex start tag=" + tagInfo.getTagName() + ", top=" + top + ", IS_DEBUG=" + AppConfig.IS_DEBUG);
        DataRequester.getInstance(this.context).fetchColumnWithAutoPolicy(tagInfo, top, "", articleList, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                // Success here means only that a TagArticleList arrived; the callback is told
                // right after openTemplate is called.
                boolean contentReady = false;
                if (entry instanceof TagArticleList) {
                    TagArticleList list = (TagArticleList) entry;
                    contentReady = true;
                    int mapCount = 0;
                    int mapArticleCount = 0;
                    if (list.getMap() != null) {
                        mapCount = list.getMap().size();
                        for (List<ArticleItem> itemList : list.getMap().values()) {
                            if (itemList != null) {
                                mapArticleCount += itemList.size();
                            }
                        }
                    }
                    AppLog.log("BbwcHome", "getCatIndex ok tag=" + tagInfo.getTagName()
                            + ", mapBlocks=" + mapCount
                            + ", mapArticleCount=" + mapArticleCount);
                    openTemplate(list, isLoadMore);
                } else {
                    AppLog.log("BbwcHome", "getCatIndex fail entry=" + entry + ", tag=" + tagInfo.getTagName());
                    if (!isRefresh && !isLoadMore) {
                        showError();
                    }
                }
                notifyCallback(callBack, isRefresh, isLoadMore, contentReady);
            }
        });
    }

    private void openTemplate(final TagArticleList articleList, final boolean loadMore) {
        // Once a template is cached, later loads skip the loader and the marquee check and render
        // directly.
        if (template != null) {
            renderList(articleList, loadMore);
            return;
        }
        new TemplateLoader(context, articleList, new TemplateLoader.OnTemplateLoadedListener() {
            @Override
            public void onLoaded(PageConfig _template) {
                template = _template;
                renderArticles(articleList, loadMore);
            }
        }).load();
    }

    private void renderArticles(TagArticleList articleList, boolean loadMore) {
        if (loadMore) {
            renderList(articleList, loadMore);
        } else {
            // The marquee is merged only on a first-template, non-load-more render of the "cat_15"
            // list whose template enables it.
            if (template != null && template.getList().getShowMarquee() == 1
                    && articleList.getTagName().equals("cat_15")) {
                loadMarquee(articleList, loadMore);
            } else {
                renderList(articleList, loadMore);
            }
        }
    }

    private void loadMarquee(final TagArticleList articleList, final boolean loadMore) {
        // The original list is rendered whatever the marquee request returns, so a failed fetch
        // only loses the marquee line.
        DataRequester.getInstance(this.context).fetchColumnWithAutoPolicy(AppValue.getMarqueeTagInfo(), "", "", null, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry instanceof TagArticleList) {
                    TagArticleList list = (TagArticleList) entry;
                    if (context instanceof CommonMainActivity) {
                        CommonMainActivity.marqueeLink = list.getLink();
                    }
                    if (ListUtils.isNotEmpty(list.getArticleList())) {
                        String outLine = "";
                        for (ArticleItem item : list.getArticleList()) {
                            // Input times are seconds, scaled to milliseconds, and each item adds
                            // "HH:mm·title" plus four spaces; two items give "09:30·A    10:05·B
                            // ".
                            outLine += DateUtil.format2(item.getInputtime() * 1000L, "HH:mm") + "·"
                                    + item.getTitle() + "    ";
                        }
                        // The first marquee article carries the joined line with style 102. It is
                        // inserted at the front of block 3, or of block 2 when block 3 is empty;
                        // when both are empty the line is dropped.
                        ArticleItem item = list.getArticleList().get(0);
                        item.setOutline(outLine);
                        item.getPosition().setStyle(102);
                        if (articleList.getMap().containsKey(3)
                                && ListUtils.isNotEmpty(articleList.getMap().get(3))) {
                            articleList.getMap().get(3).add(0, item);
                        } else if (articleList.getMap().containsKey(2)
                                && ListUtils.isNotEmpty(articleList.getMap().get(2))) {
                            articleList.getMap().get(2).add(0, item);
                        }
                    }
                }
                renderList(articleList, loadMore);
            }
        });
    }

    protected void loadColumn(TagInfoList.TagInfo tagInfo) {
        // A sub-column always loads as an initial load with no callback, so it shows the overlay
        // and reports to nobody.
        loadArticleList(tagInfo, "", false, false, null, null);
    }

    private void renderList(TagArticleList articleList, boolean loadMore) {
        StringBuilder posInfo = new StringBuilder();
        if (articleList.getMap() != null) {
            for (Map.Entry<Integer, List<ArticleItem>> entry : articleList.getMap().entrySet()) {
                posInfo.append("pos").append(entry.getKey()).append("=")
                        .append(entry.getValue() == null ? 0 : entry.getValue().size()).append(" ");
            }
        }
        AppLog.log("BbwcHome", "render tag=" + (tagInfo == null ? "null" : tagInfo.getTagName())
                + ", listTag=" + articleList.getTagName()
                + ", loadMore=" + loadMore
                + ", isGallery=" + template.getList().getIsGallery()
                + ", showMarquee=" + template.getList().getShowMarquee()
                + ", templateUrl=" + (articleList.getProperty() != null ? articleList.getProperty().getTemplate() : "null")
                + ", map{" + posInfo + "}"
                + ", articleList=" + (articleList.getArticleList() == null ? 0 : articleList.getArticleList().size()));
        hideLoading();
        // The gallery template replaces the frame with a VerticalGallery on black and adds the
        // head view; the list path has no head here.
        if (this.template.getList().getIsGallery() == 1) {// 画廊模板
            addHeadView(this.template);
            contentFrame.removeAllViews();
            rootView.setBackgroundColor(Color.BLACK);
            widgetView = new VerticalGallery(context);
            contentFrame.addView(widgetView.getRootView());
            widgetView.bindData(articleList, template);
            StatManager.getInstance().recordEvent("OpenColumn_" + tagInfo.getTagName(), false);
        } else {
            // Load-more with an existing list page appends to it; any other case discards the old
            // page and builds a new IndexListPage.
            if (pageList != null && loadMore) {
                pageList.setup(articleList, subTagList, true, template);
            } else {
                contentFrame.removeAllViews();
                pageList = new IndexListPage(context, this);
                View view = pageList.getListView();
                contentFrame.addView(view);
                pageList.setup(articleList, subTagList, loadMore, template);
            }
        }
        // Both render paths end here, so the next loadData returns early until something clears
        // the flag.
        rendered = true;
    }

    protected void loadSubColumns() {
        // Sub-columns come from the subscription column list, and only the first one is loaded.
        subTagList = AppValue.ensubscriptColumnList.getChildHasSubscriptTagInfoList(tagInfo.getTagName());
        if (ListUtils.isNotEmpty(subTagList.getList())) {
            loadColumn(subTagList.getList().get(0));
        }
    }

    public IndexPagerItem(Context context, TagInfoList.TagInfo tagInfo, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.tagInfo = tagInfo;
        rendered = false;
        // The head's static selection index is shared by all pages and is reset whenever any page
        // is built.
        SoloView.selectedIndex = -1;
        initViews();
        // The observable registration depends on the same conditions that destroy checks when it
        // deregisters.
        if (SlateApplication.settings.getIsIndexPager() == 1) {
            ViewsApplication.indexObservable.addObserver(this);
        }
        if (this.context instanceof ViewsMainActivity) {
            (((ViewsMainActivity) this.context))
                    .getLifecycleObservable().addObserver(this);
        }

    }

    public View getView() {
        return rootView;
    }

    public void destroy() {
        // Clearing rendered lets a reused item load again, and the list head view is released
        // before the observers are removed.
        rendered = false;
        if (pageList != null && pageList.getHeadView() != null) {
            pageList.getHeadView().release();
        }
        if (SlateApplication.settings.getIsIndexPager() == 1) {
            ViewsApplication.indexObservable.deleteObserver(this);
        }
        if (context instanceof ViewsMainActivity) {
            (((ViewsMainActivity) context))
                    .getLifecycleObservable().deleteObserver(this);
        }

    }

    public void addHeadView(PageConfig template) {
        // The head is built at most once, and only when sub-columns exist and the template's head
        // show type is non-zero.
        if (subTagList == null || template.getCatHead().getShowType() == 0) {return;}
        if (headView != null) {return;}
        headFrame.removeAllViews();
        headDivider.setVisibility(View.GONE);
        // The frame is cleared and the divider hidden before this check, so a page that should not
        // show its head ends up with neither.
        if (!shouldShowHead()) {return;}
        headView = new SoloView(context, this, template);
        headView.setData(subTagList, tagInfo.getTagName());
        View view = headView.getView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headFrame.addView(view, layoutParams);
        String color = template.getCatHead().getColor();
        // The divider shows only when the head colour is empty or exactly "#FFFFFFFF", ignoring
        // case; any other colour keeps it hidden.
        if (!TextUtils.isEmpty(color) && !color.equalsIgnoreCase("#FFFFFFFF")) {return;}
        headDivider.setVisibility(View.VISIBLE);
    }


    public void showError() {
        AppLog.log("BbwcHome", "showError tag=" + tagInfo.getTagName() + ", group=" + tagInfo.getGroup());
        // Group 7 only clears the overlay and shows no error view.
        if (tagInfo.getGroup() == 7) {// 频道内webview自处理报错
            hideLoading();
            return;
        }
        pageLayout.setVisibility(View.VISIBLE);
        // Without an error view the loading view stays visible on the shown layout.
        if (errorView != null) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        pageLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // A RedProcess loading view is also started here and stopped in hideLoading.
        if (loadingView instanceof RedProcess)
            ((RedProcess) loadingView).start();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        pageLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (loadingView instanceof RedProcess)
            ((RedProcess) loadingView).stop();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public boolean isWebReady() {
        // Ready only when the web view is both visible and reports its page as loaded.
        return webView.getVisibility() == View.VISIBLE && webView.isLoaded();
    }

    public void reloadTop(ToggleListener callBack, String columnName, TagArticleList list) {
        // A top reload runs as a load-more with the column name as the top argument and the
        // caller's list passed on.
        rendered = false;
        loadData(columnName, false, true, callBack, list);
    }

    public void refresh(ToggleListener callBack) {
        // Refresh mode makes notifyCallback call onSelectAllChanged as well as onEditModeChanged.
        rendered = false;
        loadData("", true, false, callBack, null);
    }

    public void selectPosition(int offset, int headOffset) {
        // An offset past the end of the list loads nothing, yet rendered is still cleared and
        // headOffset still stored.
        rendered = false;
        this.headOffset = headOffset;
        // subTagList must already be set, which happens when loadSubColumns has run.
        if (subTagList.getList().size() > offset) {
            StatManager.getInstance().recordEvent(
                    "OpenColumn_" + tagInfo.getTagName(), true);
            loadColumn(subTagList.getList().get(offset));
        }
    }

    public void loadData(String tag, boolean isRefreshNew, boolean isLoadMore,
                         ToggleListener callBack, TagArticleList articleList) {
        // Ad and web groups reload their URL on every call, because they return before the
        // rendered check.
        if (tagInfo.getGroup() == -1) {
            if (tagInfo.getAdvItem() != null
                    && ListUtils.isNotEmpty(tagInfo.getAdvItem().getSourceList())) {
                AdvList.AdvItem advItem = tagInfo.getAdvItem();
                if (advItem.getShowType() == 1) {
                    webView.setData(advItem.getSourceList().get(0).getUrl());
                } else if (advItem.getShowType() == 0) {
                    ImageHelper.loadImage(imageView, advItem.getSourceList().get(0).getUrl());
                }
            }
            return;
        }
        if (tagInfo.getGroup() == 7) {
            // A web-group tag without a link shows the error handling instead of loading.
            if (!TextUtils.isEmpty(tagInfo.getColumnProperty().getLink())) {
                webView.setData(tagInfo.getColumnProperty().getLink());
            } else {
                showError();
            }
            return;
        }
        if (rendered) {return;}
        StatManager.getInstance().recordEvent(
                "OpenColumn_" + tagInfo.getTagName(), true);
        // A tag that shows children loads its first sub-column instead of its own articles.
        if (tagInfo.showChildren()) {
            loadSubColumns();
        } else {
            loadArticleList(tagInfo, tag, isRefreshNew, isLoadMore, callBack, articleList);
        }
    }

    private void notifyCallback(ToggleListener callBack, boolean isRefreshNew,
                                boolean isLoadMore, boolean refreshSuccessed) {
        // A null callback is skipped; refresh calls both methods, and every other mode calls only
        // onEditModeChanged.
        if (callBack == null) {return;}
        if (isRefreshNew) {
            callBack.onSelectAllChanged(refreshSuccessed);
        }
        callBack.onEditModeChanged(refreshSuccessed);
    }

    /** The column's template, once its list has loaded it. */
    public void setTemplate(PageConfig template) {
        this.template = template;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    @Override
    public void update(Observable arg0, Object arg) {
        // Lifecycle events go to the list page only. Any other notification resets the list
        // selection to -1, or moves a gallery to IndexView.currentHeight.
        if (arg instanceof ViewsMainActivity.LifecycleEvent) {// 生命周期
            if (pageList != null)
                pageList.onCycleChanged((ViewsMainActivity.LifecycleEvent) arg);
            return;
        }

        if (pageList != null) {
            pageList.setListSelection(-1);
        } else if (widgetView != null) {
            widgetView.showAtHeight(IndexView.currentHeight);
        }
    }

    public IndexListPage getPageList() {
        return pageList;
    }

    public TagInfoList.TagInfo getTagInfo() {
        return tagInfo;
    }

    @Override
    public void onPause() {
        if (pageList != null) {
            pageList.setStopCheckNav(true);
            pageList.onCycleChanged((ViewsMainActivity.LifecycleEvent.PAUSE));
        } else if (widgetView != null) {
            widgetView.setStopCheckNav(true);
        }
    }

    @Override
    public void onResume() {
        if (pageList != null) {
            pageList.setStopCheckNav(false);
            pageList.onCycleChanged((ViewsMainActivity.LifecycleEvent.RESUME));
        } else if (widgetView != null) {
            widgetView.setStopCheckNav(false);
        }
    }
}
