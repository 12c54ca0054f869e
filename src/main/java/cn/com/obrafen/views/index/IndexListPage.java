/*
 * Builds the article list for one column, fills its headers and adapter from a page template, and
 * handles pull-to-refresh and paging. Data enters through show or setup, which use a given
 * template or load one, then call resetCache, addHeaders and loadSubscribeTop; mergeAndShow then
 * passes the articles on to showArticles and fillAdapter. A pull refresh goes loadTagInfo, then
 * checkUpdate, then pagerItem.refresh, and is closed by onSelectAllChanged. A footer load goes
 * through loadNextPage and is closed by onEditModeChanged. The fields endOffset, accumulatedList,
 * canLoadMore and canRefresh carry paging and request state between these calls.
 */
package cn.com.obrafen.views.index;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.BaseArticleTask;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.OtherAdvResultEntryOut;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.db.cache.CacheManager;
import cn.com.obrafen.data.db.TagInfoManager;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.util.CatUpdateTimePrefs;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.views.ViewsMainActivity;
import cn.com.obrafen.views.callback.ToggleListener;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.helper.ImageHelper;
import cn.com.obrafen.views.helper.TemplateLoader;
import cn.com.obrafen.views.index.list.ArticleListAdapter;
import cn.com.obrafen.views.index.head.BaseIndexHeadView;
import cn.com.obrafen.views.index.head.IndexViewHead;
import cn.com.obrafen.views.solo.SoloView;
import cn.com.obrafen.views.widget.HideNavListView;
import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.obrafen.widget.PullToRefreshListView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.StatManager;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目listview
 */
public class IndexListPage implements ToggleListener,
		AbsListView.OnScrollListener {
	/**
	 * Created once in initListView; the later steps only add headers to it and set its adapter.
	 */
	private HideNavListView listView;
	// 获取栏目头部的图片列表。
	private List<ArticleItem> articleItems = new ArrayList<>();
	/**
	 * Set by the first addHeaders call and not cleared here, so later setup calls keep the headers
	 * and adapter built from the first template.
	 */
	private boolean loading = false;
	/**
	 * Holds the solo view and headView as scrolling headers; updateHeadData drops headView from it
	 * when the head cannot scroll.
	 */
	private List<View> headerViews = new ArrayList<>();
	// 状态栏占据的高度
	private int windowTop;
	// 用于调整listview滚动的位置
	private View topBar;
	// 累加当前栏目所有列表
	private TagArticleList accumulatedList = new TagArticleList();

	/**
	 * Last offset passed to setSelectionFromTop; starts at -1, which a clamped offset (0 or more)
	 * never equals, so the first call always moves the list.
	 */
	private int lastSelection = -1;
	/**
	 * When true, onScroll leaves the shadow padding alone.
	 */
	private boolean stopCheckNav = false;

	private Context context;
	private ArticleListAdapter adapter;
	private PageConfig template;
	private IndexPagerItem pagerItem;
	private BaseIndexHeadView headView;
	private TagInfoList.TagInfo tagInfo; //某个栏目信息
	private String tagName = ""; // 某个栏目的id
	/**
	 * Set from each shown list in showArticles; while it is empty, the footer callback starts no
	 * next page.
	 */
	private String endOffset = ""; // 分页用到的offset

	/**
	 * Cleared when a next-page request starts and set again in onEditModeChanged, so only one load
	 * runs at a time.
	 */
	private boolean canLoadMore = true; // 是否可加载更多
	/**
	 * Cleared when a refresh starts and set again in onSelectAllChanged.
	 */
	private boolean canRefresh = true; // 是否可刷新

	/**
	 * Without a pager item, loadNextPage does nothing and checkUpdate ends a changed refresh with
	 * onSelectAllChanged(false).
	 */
	public IndexListPage(Context context) {
		this(context, null);
	}

	/**
	 * context must be an Activity, because initListView casts it to read the window frame.
	 */
	public IndexListPage(Context context, IndexPagerItem indexViewPagerItem) {
		this.context = context;
		this.pagerItem = indexViewPagerItem;
		initListView();
	}

	/**
	 * headView is only set by addHeaders, so nothing happens before setup has built the headers or
	 * when the template has no head; events other than PAUSE and RESUME are ignored.
	 */
	public void onCycleChanged(ViewsMainActivity.LifecycleEvent cycle) {
		if (null == headView) {
			return;
		}
		// Both events go to the head unchanged; the cast needs the head that
		// ImageHelper.createHeadView built to be an IndexViewHead.
		if (cycle == ViewsMainActivity.LifecycleEvent.PAUSE) {
			((IndexViewHead) headView).onCycle(cycle);
		} else if (cycle == ViewsMainActivity.LifecycleEvent.RESUME) {
			((IndexViewHead) headView).onCycle(cycle);
		}
	}

	/**
	 * 检查栏目是否有文章，有则加载
	 *
	 * @param tagInfo
	 *            当前栏目信息
	 */
	public void loadNewColumn(final TagInfoList.TagInfo tagInfo) {
		if (tagInfo == null) {
			return;
		}
		// A probe fetch at the current endOffset; only a non-empty article list leads to
		// loadCategoryArticles, which fetches again and appends.
		DataRequester.getInstance(context).fetchTagWithAutoPolicy(context,tagInfo, endOffset, "", null,
				new DataCallback() {

					@Override
					public void setData(Entry entry) {
						if (entry instanceof TagArticleList) {
							boolean use = ListUtils.isNotEmpty(((TagArticleList) entry).getArticleList());
							if (use) {
								loadCategoryArticles(tagInfo);
							} else {
								// An empty column turns off the footer loader.
								listView.setHasMore(false);
							}
						} else {
							// Any other result goes through the load-more callback, which shows
							// click-to-load.
							onEditModeChanged(false);
						}
					}
				});
	}

	public void scrollToTop() {
		listView.setSelection(0);
	}

	/**
	 * Same instance as getNavListView, typed as a plain View.
	 */
	public View getListView() {
		return listView;
	}

	public ArticleListAdapter getAdapter() {
		return adapter;
	}

	public BaseIndexHeadView getHeadView() {
		return headView;
	}

	public HideNavListView getNavListView() {
		return listView;
	}

	public List<View> getHeaderViews() {
		return headerViews;
	}

	public void show(TagArticleList tagArticleList, TagInfoList TagInfoList) {
		// With no template, setup loads one and treats the data as a fresh page, not an appended
		// one.
		setup(tagArticleList, TagInfoList, false, null);
	}

	public void setup(TagArticleList articleList, TagInfoList tagInfoList,
					  final boolean isLoadMore, PageConfig template) {
		this.template = template;
		// tagName is set first because showAdvertisement, the tag lookup and later refreshes all
		// read it.
		tagName = articleList.getTagName();
		// Only the column named "cat_15" fires the advertisement impression.
		if(TextUtils.equals(tagName,"cat_15")){
			showAdvertisement();
		}
       //查询某个栏目信息
		tagInfo = TagInfoManager.getInstance(context).getTagInfo(this.tagName, "", true);
		// With a template the page is built at once; otherwise the same steps run in the loader
		// callback.
		if (null != template) {
			resetCache();
			addHeaders(articleList.getTagName(), tagInfoList);
			loadSubscribeTop(articleList, isLoadMore);
		} else {
			new TemplateLoader(context, articleList, new TemplateLoader.OnTemplateLoadedListener() {

				@Override
				public void onLoaded(PageConfig _pageTemplate) {
					resetCache();
					// Stored before addHeaders because addHeaders, showArticles and fillAdapter
					// all read this.template.
					IndexListPage.this.template = _pageTemplate;
					addHeaders(articleList.getTagName(), tagInfoList);
					loadSubscribeTop(articleList, isLoadMore);
				}
			}).load();
		}
	}

	// 设置listview位置
	public void setListSelection(int top) {
		int barHeight = SlateApplication.settings.getNavHide();
		// With nav hiding off, the list just goes to the top.
		if (barHeight == 0) {
			listView.setSelection(0);
		} else {
			// Example: top -1 uses IndexView.defaultTop; top 1 is clamped to 0; top 40 puts row 2
			// (headers counted) 40 pixels below the list's top edge.
			int move = -1 == top ? IndexView.defaultTop : top;
			// 小于2则置为0（默认位置）
			move = move < 2 ? 0 : move;
			// Skips a repeat of the same offset so the list does not jump again.
			if (lastSelection == move) {
				return;
			}
			lastSelection = move;
			listView.setSelectionFromTop(2, move);
		}
	}

	public void setStopCheckNav(boolean stopCheckNav) {
		this.stopCheckNav = stopCheckNav;
	}

	// 加载更多结束的回调
	@Override
	public void onEditModeChanged(boolean result) {
		// Ends a load-more: true keeps the footer loading; false shows click-to-load.
		// hasArticleData also calls this with true after a page that has data.
		canLoadMore = true;
		if (result) {
			listView.setHasMore(true);
		} else {
			listView.showClickToLoad();
		}
	}

	// 刷新结束的回调
	@Override
	public void onSelectAllChanged(boolean result) {
		// Ends a refresh; the result is ignored and the header always collapses.
		canRefresh = true;
		listView.stopRefresh(false, 0);
	}

	// 刷新头部
	private void refreshHead() {
		if (null != headView) {
			headView.reset();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// No shadow tracking during a refresh, with nav hiding off, or while stopCheckNav is set.
		if (listView.isRefreshing()) {
			return;
		}
		if (SlateApplication.settings.getNavHide() == 0) {
			return;
		}
		if (stopCheckNav) {
			return;
		}
		if (context instanceof ViewsMainActivity) {
			// Once past the first two rows, the shadow moves up by the nav height; otherwise it
			// follows topBar. Example: topBar at screen y 75 with windowTop 25 gives padding 50.
			if (firstVisibleItem > 1) {
				((ViewsMainActivity) context)
						.setShadowPadding(-IndexView.navHeight);
			} else {
				((ViewsMainActivity) context)
						.setShadowPadding(getScreenY() - windowTop);
			}
		}
	}

	// 获得视图距离屏幕的距离
	private int getScreenY() {
		// With no placeholder this returns 0, so onScroll sets padding -windowTop.
		if (null == topBar) {
			return 0;
		}
		int[] screenPos = new int[2];
		topBar.getLocationOnScreen(screenPos);
		return screenPos[1];
	}

	private void initListView() {
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// The visible frame's top is the height the status bar takes above the window content.
		windowTop = rect.top;
		listView = new HideNavListView(context);
		// With nav hiding set to 1, the placeholder header is added here before any other header;
		// with 0, addHeaders adds it.
		if (SlateApplication.settings.getNavHide() == 1) {
			addTopBarHeader();
		}
		listView.setParam(true, true, true);
		listView.setRefreshEnabled(true, false);
		listView.setCheck_angle(true);
		listView.setCheckScrollView(this);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onPullStateChanged() {

			}

			@Override
			public void onHeaderHidden() {

			}

			@Override
			public void onRefresh() {
				// A refresh starts only once a column is set and none is pending; canRefresh stays
				// false until onSelectAllChanged.
				if (!TextUtils.isEmpty(tagName)
						&& canRefresh) {
					reloadTagInfo();
					canRefresh = false;
				}
			}

			@Override
			public void onLoadMore() {
			}

			public void onReset() {

			}
		});
		listView.setCallBack(new CheckFooterListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Needs a paging offset, the adapter that addHeaders creates, and no pending load;
				// canLoadMore stays false until onEditModeChanged.
				if (!TextUtils.isEmpty(endOffset)
						&& null != adapter && canLoadMore) {
					loadNextPage();
					canLoadMore = false;
				}
			}
		});
	}

	// 添加栏目头部
	private void addHeaders(String tagName,
			TagInfoList tagInfoList) {
		//防止重复添加
		if (loading) {
			return;
		}
		// The guard is set before any header is added, so a second call returns at once.
		loading = true;
		if (SlateApplication.settings.getNavHide() == 0) {
			addTopBarHeader();
		}

		//自定义头部视图
		if (!TextUtils.isEmpty(template.getListHead().getText())) {
			// A non-empty template list-head text is parsed into a full-width header view tied to
			// the current tagInfo.
			LayoutXmlParser parse = new LayoutXmlParser(context, null);
			View view = parse.parseLayout(template.getListHead().getText(), null, template.getHost());
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			parse.setTagInfo(tagInfo);
			listView.addHeaderView(view);
		}

		//添加滚动的栏目头部视图
		SoloView solo = null;
		// The scrolling column strip is built only when there are tags and the template's cat head
		// type is 0.
		if (null != tagInfoList
				&& ListUtils.isNotEmpty(tagInfoList.getList())
				&& template.getCatHead().getType() == 0) {
			solo = new SoloView(context,
					pagerItem, template);

		}

		if (pagerItem != null) {
			// The pager item gets the template even when no strip is built.
			pagerItem.setTemplate(template);
		}

		if (solo != null) {
			solo.setData(tagInfoList, tagName);
			listView.addHeaderView(solo.getView());
			listView.setScrollView(solo.getView());
			headerViews.add(solo.getView());

		}
		// May be null; then onCycleChanged, refreshHead and updateHeadData do nothing.
		headView = ImageHelper.createHeadView(context, template);
		if (headView != null) {
			listView.addHeaderView(headView);
			listView.setScrollView(headView);
			headerViews.add(headView);
		}
		// Created after every header is added and then set on the list.
		adapter = ImageHelper.createAdapter(context, template,
                CommonArticleActivity.ListType.Default);

		listView.setAdapter(adapter);
	}

	// 加载下页文章
	private void loadNextPage() {
		if (pagerItem != null) {
			// For lists grouped "byinputtime", the accumulated list goes to the pager item along
			// with the offset; other groupings pass null.
			if (TextUtils.equals(accumulatedList.getViewbygroup(), "byinputtime")) {
				pagerItem.reloadTop(IndexListPage.this, endOffset,accumulatedList);
			} else {
				pagerItem.reloadTop(IndexListPage.this, endOffset,null);
			}

		}
	}

	// 加载栏目文章
	private void loadCategoryArticles(final TagInfoList.TagInfo tagInfo) {
		if (null == tagInfo) {
			return;
		}
		// Only "byinputtime" lists pass the accumulated list on to the fetch.
		TagArticleList lastArticleList = null;
		if (TextUtils.equals(accumulatedList.getViewbygroup(), "byinputtime")) {
			lastArticleList = accumulatedList;
		}
		DataRequester.getInstance(context).fetchColumnWithAutoPolicy(tagInfo, endOffset, ""
				,lastArticleList,  new DataCallback() {

					@Override
					public void setData(Entry entry) {
						if (entry instanceof TagArticleList) {
							TagArticleList articleList = (TagArticleList) entry;
							//加载栏目置顶文章
							loadSubscribeTop(articleList, true);
						} else {
							onEditModeChanged(false);
						}
					}
				});
	}

	private void mergeAndShow(TagArticleList articleList, TagArticleList topList, boolean loadMore) {
		// Top articles go into a copy, so the caller's list is not changed; topList may be null.
		TagArticleList copyList = articleList.copy();
		copyList.insertSubscribeArticle(context, topList, true);
		showArticles(copyList, loadMore);
	}

	/**
	 * 刷新当前页检查栏目数据是否更新
	 */
	private void reloadTagInfo() {
		loadTagInfo();
	}

	// 获取栏目信息, 主要是获取appupdatetime看是否有更新
	private void loadTagInfo() {
		// Uses HTTP only, so the update time comes from the server and not the cache; only the
		// first tag returned is checked.
		DataRequester.getInstance(context).fetchTagInfo(this.tagName,DataFetchMode.FetchMode.USE_HTTP_ONLY, new DataCallback() {
			@Override
			public void setData(Entry entry) {
				if (entry instanceof TagInfoList) {
					TagInfoList tagInfoList = (TagInfoList) entry;
					if (ListUtils.isNotEmpty(tagInfoList.getList())) {
						checkUpdate(tagInfoList.getList().get(0));
					} else {
						onSelectAllChanged(false);
					}
				} else {
					onSelectAllChanged(false);
				}
			}
		});
	}

	// 检查栏目是否更新了
	private void checkUpdate(TagInfoList.TagInfo tagInfo) {
		String appupdatetime = tagInfo.getAppProperty().getUpdatetime();
		String cat_update_time_index = CatUpdateTimePrefs
				.getCatIndexUpdateTime(context, tagName);
		CatUpdateTimePrefs.getCatArticleUpdateTime(context, tagName);
		// 本地记录的更新时间与接口返回的相同，说明没有更新
		if (TextUtils.equals(cat_update_time_index, appupdatetime)) {
			onSelectAllChanged(true);
		} else {
			// The new time is stored in the app-wide values and in the pager item's tag info
			// before the pager item reloads.
			AppValue.appInfo.setUpdatetime(tagInfo.getAppProperty()
					.getUpdatetime());
			//更新栏目更新时间
			AppValue.updateTagInfoUpdateTime(tagInfo);
			if (pagerItem != null && pagerItem.getTagInfo() != null) {
				pagerItem.getTagInfo().setColoumnupdatetime(
						appupdatetime);
				pagerItem.getTagInfo().getAppProperty().setUpdatetime(
						appupdatetime);
			}
			if (pagerItem != null) {
				// This page is passed in; without a pager item the refresh ends here with no
				// reload.
				pagerItem.refresh(IndexListPage.this);
			} else {
				onSelectAllChanged(false);
			}
		}
	}

	private void resetCache() {
		if (pagerItem != null) {
			// Hides any loading view before the new content appears, then resets the shared
			// article actions.
			pagerItem.hideLoading();
		}
		ArticleActions.reset(context);
	}

	// 检查返回的文章不为空
	private boolean hasArticleData(TagArticleList articleList) {
		// True if any map key has data; false turns off the footer, true lets loading go on. An
		// empty map returns false and leaves the footer as it is.
		if (!articleList.getMap().isEmpty()) {
			boolean flag = false;
			for (Integer index : articleList.getMap().keySet()) {
				if (articleList.hasData(index)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				listView.setHasMore(false);
			} else {
				onEditModeChanged(true);
			}
			return flag;
		}
		return false;
	}

	// 显示文章列表
	private void showArticles(TagArticleList articleList, boolean loadMore) {
		hasArticleData(articleList);
		if (!loadMore) {
			// A fresh load drops the pages collected so far; load more appends to them.
			accumulatedList = new TagArticleList();
		}
		accumulatedList.addTagArticleList(articleList);
		// Lists grouped "bycatname" have no further pages.
		if (TextUtils.equals(articleList.getViewbygroup(), "bycatname")) {
			listView.setHasMore(false);
		}
		// The assignment saves the next-page offset; an empty offset ends paging.
		if (!TextUtils.isEmpty(endOffset = articleList.getEndOffset())) {
			listView.resetFooterPadding();
		} else {
			listView.setHasMore(false);
		}
		if (!loadMore) {
			// On load more, head items from earlier pages are kept and added to.
			articleItems.clear();
		}
		// 显示头部滚动图片
		if (!ListUtils.isNotEmpty(template.getHead().getPositions())) {
			refreshHead();
		} else {
			for (int index : template.getHead().getPositions()) {
				if (articleList.hasData(index)) {
					articleItems.addAll(articleList.getMap().get(index));
				}
			}
			if (articleItems.size() > 0) {
				updateHeadData();
			} else {
				refreshHead();
			}
		}
		fillAdapter(articleList, loadMore);
		ActivityHelper.onColumnShown(context,
				articleList.getTagName(),
				articleList.getProperty().getName());
		// 第三方监测触发
		reportImpressions(articleList.getImpressionUrlList());
		// 是否加载完毕
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// After 100 ms, if the list already ends on screen and has a footer, the next load
				// starts without a scroll.
				if (listView.isAtBottom()) {
					if (listView.getFooterViewsCount() > 0) {
						listView.startLoad();
					}
				}
			}
		}, 100);
		if (null != tagInfo) {
			// One stat event per shown page, named after the column.
			StatManager.getInstance().recordEvent(
					"OpenColumn_" + tagInfo.getTagName(), false);
		}
	}

	// 填充adapter
	private void fillAdapter(TagArticleList articleList, boolean loadMore) {
		// An appended page with no groups stops the footer.
		if (loadMore && articleList.getMap().isEmpty()) {
			listView.setHasMore(false);
		}
		List<ArticleItem> items = new ArrayList<>();
		// With no head positions every group goes in; otherwise only groups at the template's list
		// positions do. Example: list positions [1,2] with map keys 0 and 1 takes only key 1.
		if (!ListUtils.isNotEmpty(template.getHead().getPositions())) {
			for (int key : articleList.getMap().keySet()) {
				items.addAll(articleList.getMap().get(key));
			}
		} else {
			for (int key : template.getList().getPositions()) {
				if (ListUtils.containsKey(articleList.getMap(), key)) {
					items.addAll(articleList.getMap().get(key));
				}
			}
		}
		if (!loadMore) {
			// A fresh load clears the adapter and, only if there are items, fills it and moves the
			// list with the default offset.
			adapter.clear();
			if (ListUtils.isNotEmpty(items)) {
				adapter.setData2(items, articleList.getTagName(),
						articleList.getProperty().getTemplate());
				adapter.setMarqueeLink(articleList.getLink());
				setListSelection(-1);
			}
		} else {
			adapter.setData2(items, articleList.getTagName(), articleList
					.getProperty().getTemplate());
			adapter.setMarqueeLink(articleList.getLink());
		}
	}

	// 更新头部图片数据
	private void updateHeadData() {
		if (null != headView) {
			// Padding is reset before new data is set.
			headView.setPadding(0, 0, 0, 0);
			headView.invalidate();
			headView.setData(articleItems, tagInfo);
			boolean need = headView.isScrollable();
			// A head that cannot scroll is dropped from headerViews.
			if (!need && headerViews.contains(headView)) {
				headerViews.remove(headView);
			}
		}
	}
	
	//显示广告
	private void showAdvertisement(){
		// Uses the first space and its first ad response; the first content with render type 3
		// sends its first third-party view URL with the WebView default user agent. Any exception
		// is caught and printed.
		try{
			OtherAdvResultEntryOut entryOut= CommonApplication.otherAdvResult;
			if (entryOut != null) {
				List<OtherAdvResultEntryOut.OtherAdvResultEntry.SpaceInfoBean> spaceInfo = entryOut.getOtherAdvResultEntry().getSpaceInfo();
				if (ListUtils.isNotEmpty(spaceInfo)) {
					OtherAdvResultEntryOut.OtherAdvResultEntry.SpaceInfoBean spaceInfoBean = spaceInfo.get(0);
					OtherAdvResultEntryOut.OtherAdvResultEntry.SpaceInfoBean.AdResponseBean adResponseBean = spaceInfoBean.getAdResponse().get(0);
					for (int i = 0; i < adResponseBean.getContentInfo().size(); i++) {
						OtherAdvResultEntryOut.OtherAdvResultEntry.SpaceInfoBean.AdResponseBean.ContentInfoBean advContentBean = adResponseBean.getContentInfo().get(i);
						if (advContentBean.getRenderType() == 3) {
							List<OtherAdvResultEntryOut.OtherAdvResultEntry.SpaceInfoBean.AdResponseBean.InteractInfoBean.ThirdpartInfoBean> thirdpartInfo = adResponseBean.getInteractInfo().getThirdpartInfo();
							String viewUrl = thirdpartInfo.get(0).getViewUrl();
							// The WebView exists only to read the user agent and is destroyed at
							// once.
							WebView webView = new WebView(context);
							WebSettings settings = webView.getSettings();
							String userAgentString = settings.getUserAgentString();
							webView.destroy();
							AdvHelper.trackUrlWithAgent(viewUrl, userAgentString);
							return;
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// 添加状态栏高度的头部
	private void addTopBarHeader() {
		// Only ViewsMainActivity supplies the placeholder; otherwise topBar stays null.
		if (context instanceof ViewsMainActivity) {
			topBar = ((ViewsMainActivity) context).createPlaceholderView();
			if (null != topBar) {
				listView.addHeaderView(topBar);
			}
		}
	}

	// 上报第三方监测
	private void reportImpressions(List<String> list) {
		if (ListUtils.isNotEmpty(list)) {
			for (String url : list) {
				// Every impression URL in the list is tracked.
				AdvHelper.trackUrl(url);
			}
		}
	}

	private void loadSubscribeTop(TagArticleList tagArticleList, boolean loadMore) {
		// tagInfo is only dereferenced when loadMore is false and it was found; without it a fresh
		// load is shown with no top articles.
		if (loadMore || null == tagInfo || !ImageHelper.needSubscribeTop(context, tagInfo.getTagName())) {
			// 加载更多或不需要置顶文章时直接显示
			mergeAndShow(tagArticleList, null, loadMore);
		} else {
			// Top articles are looked up in the cache under "subscribe_top_article"; a missing or
			// empty entry falls back to the network.
			Entry entry = CacheManager.getInstance(this.context).load(new BaseArticleTask(context,tagInfo, "", "5", null), "subscribe_top_article");
			if (entry instanceof TagArticleList)
			{
				TagArticleList serverTopList = (TagArticleList) entry;
				if (ListUtils.isNotEmpty(serverTopList.getArticleList())) {
					mergeAndShow(tagArticleList, serverTopList, loadMore);
				}
				else
				{
					loadTagArticles(tagArticleList, loadMore,tagInfo);
				}
			}
			else {
				loadTagArticles(tagArticleList, loadMore,tagInfo);
			}
		}
	}

	//加载栏目置顶文章
	private void loadTagArticles(final TagArticleList tagArticleList, final boolean loadMore, TagInfoList.TagInfo tagInfo) {
		String tagNam = AppValue.ensubscriptColumnList.getSubscriptTagMergeName();

		// With no merge name, the list is shown without top articles.
		if (TextUtils.isEmpty(tagNam)) {
			mergeAndShow(tagArticleList, null, loadMore);
			return;
		}

		if (pagerItem != null) {
			// The pager item shows the loading state; without one, the title bar is shown.
			pagerItem.showLoading();
		} else {
			SystemUtils.setTitleBarVisible(context, true);
		}
		DataRequester.getInstance(context).fetchColumnWithAutoPolicy(tagInfo, "", "5",null,  new DataCallback() {
			@Override
			public void setData(Entry entry) {
				// The title bar is hidden again whatever the result.
				SystemUtils.setTitleBarVisible(context, false);
				if (entry instanceof TagArticleList) {

					if(pagerItem != null){
						pagerItem.hideLoading();
					}
					mergeAndShow(tagArticleList, (TagArticleList) entry, loadMore);
				} else {
					if (pagerItem != null){
						// On failure the list is not shown and the pager item shows its error
						// state.
						pagerItem.showError();
					}
				}
			}
		});
	}
}
