/*
 * Builds the rows of the recommend feed list. getView reads each item's style number through
 * getItemViewType and either inflates a dedicated block or falls back to a template-driven
 * ArticleCellView. The dedicated blocks are a scrolling notice, ad-mixed horizontal article
 * strips, the stock index bar, and the personalized, company, hot-stock, top-article and
 * stock-article blocks. Most of the other blocks fill asynchronously: getView hands a container
 * LinearLayout to a load method, which calls DataRequester and rebuilds the container's children
 * in the callback, so every rebind of such a row issues a fresh request. The index bar instead
 * goes through StockHandler, which fetches a snapshot, redraws the bar and reposts itself every
 * minute while its views and activity live. Binders wire taps to openArticle, openStockDetail,
 * LinkRouter or the listening player, and report shows and clicks through ActivityHelper and
 * AdvHelper.
 */
package cn.com.obrafen.views.index.list;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.UserRecommendEntry;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.common.ArticlePreviewHelper;
import cn.com.obrafen.views.ConfigCustomPageActivity;
import cn.com.obrafen.views.CustomPageActivity;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.view.ViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAdapter extends ArticleListAdapter {
	/** The audio player screen (views.listening), started by name: the headset icons open it. */
	private static final String LISTENING_PLAYER = "cn.com.obrafen.views.listening.ListeningPlayerActvity";
	boolean loaded = false;
	/**
	 * Drives the index bar refresh loop; getView clears its queued 999 messages before each
	 * restart, so one loop runs per adapter.
	 */
	StockHandler stockHandler;
	/**
	 * Row binder for the hot-stock lists; its fillStockList result decides whether a hot-stock
	 * block is shown at all.
	 */
	private StockListBuilder hkStockBinder = null;
	private StockListBuilder usStockBinder = null;
	/**
	 * Memo of position to drawable id filled by getRecommendIcon, including the 0 it stores for
	 * positions that have no icon.
	 */
	final Map<Integer, Integer> iconCache = new HashMap<Integer, Integer>();

	/**
	 * StockHandler uses Handler's no-argument constructor, which binds to the calling thread's
	 * looper, so the adapter has to be built on a looper thread, normally the UI thread where the
	 * refresh also touches views.
	 */
	public RecommendAdapter(Context context, PageConfig config,
			CommonArticleActivity.ListType listType) {
		super(context, config);
		this.articleType = listType;
		stockHandler = new StockHandler(this);
		hkStockBinder = new StockListBuilder(context);
		usStockBinder = new StockListBuilder(context);
	}

	/**
	 * Inflates one non-HK row of the index bar, titled from bourseName, and tags it with its
	 * StockEntry so the click listener added in StockHandler can read it back. An empty
	 * changePercentage hides both change views and paints the line grey. Otherwise change >= 0
	 * takes the reddish colour, so a change of exactly 0 is drawn as rising.
	 */
	private ViewGroup createOverseaStockItem(StockEntry stockEntry,final LinearLayout stockLl) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.stock_index_oversea_item_view, stockLl, false);
		View lineView = vg.findViewById(R.id.stockLine);
		TextView stockName = (TextView) vg.findViewById(R.id.stockIndexName);
		TextView stockCode = (TextView) vg.findViewById(R.id.stockIndexCode);
		TextView stockCodeName = (TextView) vg.findViewById(R.id.stockIndexDemoName);
		TextView changeV = (TextView) vg.findViewById(R.id.stockChange);
		ImageView changeIm = (ImageView) vg.findViewById(R.id.stockChangeIm);
		
		if (TextUtils.isEmpty(stockEntry.changePercentage)) {
			//无涨跌
			lineView.setBackgroundColor(Color.parseColor("#FFE8E8E8"));
			changeV.setVisibility(View.GONE);
			changeIm.setVisibility(View.GONE);
		} else {
			changeV.setVisibility(View.VISIBLE);
			changeIm.setVisibility(View.VISIBLE);
			if (stockEntry.change >= 0) {
				//涨
				lineView.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
				changeIm.setImageResource(R.drawable.stock_up_down);
			} else {
				//跌
				lineView.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
				changeIm.setImageResource(R.drawable.stock_up_arrow);
			}
			changeV.setText(stockEntry.changeInfo);
		}

		vg.setTag(stockEntry);
		stockName.setText(stockEntry.bourseName);
		stockCode.setText(stockEntry.bourseCode);
		stockCodeName.setText(stockEntry.name);
		return vg;
	}

	/**
	 * Returns the text before the first comma, e.g. "Tech,Markets" gives "Tech"; text without a
	 * comma comes back whole. Input made only of commas, such as ",", splits into an empty array
	 * (Java drops trailing empty strings) and is returned unchanged, while ",b" yields "". Callers
	 * pass only non-empty strings, since contains throws on null.
	 */
	private String firstCategory(String oldTag) {
		if (oldTag.contains(",")) {
			String[] tags = oldTag.split(",");
			if (tags != null && tags.length > 0) {
				return tags[0];
			}
		}
		return oldTag;
	}

	/**
	 * Resolves the cell template for a style. It tries the template map entry first, then, for
	 * styles 1 to 9 with no non-empty entry, the list default. Fixed PageConfig templates then
	 * override whatever was found for style 1 (a separate one when the page's tagName is "cat_13")
	 * and for style 3. Any other style without an entry yields "".
	 */
	private String getTemplateName(final int style, ArticleItem item) {
		String d;
		if (ListUtils.containsKey(template.getList().getMap(), style)) {
			d = template.getList().getMap().get(style);
		} else {
			d = "";
		}
		if (TextUtils.isEmpty(d) && style >= 1 && style <= 9) {
			d = template.getList().getDefaultData();
		}
		if (style == 1) {
			if ("cat_13".equals(tagName)) {
				d = PageConfig.getCat13Style1Template();
			} else {
				d = PageConfig.getStyle1Template();
			}
		} else if (style == 3) {
			d = PageConfig.getStyle3Template();
		}
		return d;
	}

	/**
	 * 加载股票指数，并每分钟刷新一次
	 */
	private static class StockHandler extends Handler {
		/**
		 * Holds the adapter weakly so queued refresh messages, which wait up to a minute, do not
		 * keep the adapter and its context alive.
		 */
		private WeakReference<RecommendAdapter> owner;

		public StockHandler(RecommendAdapter d) {
			owner = new WeakReference<RecommendAdapter>(d);
		}

		/**
		 * Handles message 999 only. The loop ends without rescheduling as soon as the adapter or
		 * its context is gone, the activity is finishing, or either weakly held layout has been
		 * collected.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final RecommendAdapter adapter = owner.get();
			if (msg.what == 999) {
				if (adapter == null || adapter.getContext() == null) {
					return;
				}
				final Context context = adapter.getContext();
				if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
					return;
				}
				// The cast assumes obj is the Pair of weak references to the list layout and the
				// logo layout built in getView; any sender of 999 must use that shape.
				Pair<WeakReference<LinearLayout>, WeakReference<LinearLayout>> p = (Pair<WeakReference<LinearLayout>, WeakReference<LinearLayout>>) msg.obj;
				final LinearLayout listLayout = p.first.get();
				final LinearLayout logoLayout = p.second.get();
				if (listLayout == null || logoLayout == null) {
					return;
				}
				// The callback redraws from the snapshot. The logo row turns visible only when at
				// least one entry arrives and is never hidden again here. HK entries get the HK
				// row layout and all others the overseas layout, and each row opens the stock page
				// on tab 0.
				DataRequester.getInstance(context).fetchStockSnapshot(
						new DataCallback() {

							@Override
							public void setData(Entry data) {
								if (!(data instanceof StockListEntry)) {
									return;
								}
								StockListEntry sle = (StockListEntry) data;
								int size = sle.stockList.size();
								if (size > 0) {
									logoLayout.setVisibility(View.VISIBLE);
								}
								// Clearing first keeps each minute's refresh from stacking rows on
								// top of the previous ones.
								listLayout.removeAllViews();
								for (int i = 0; i < size; i++) {
									StockEntry stockEntry = sle.stockList.get(i);
									ViewGroup vg = null;
									if (stockEntry.isHKStock) {
										//港股
										vg = adapter.createHkStockItem(stockEntry,listLayout);
									} else {
										//美股等其他股票
										vg = adapter.createOverseaStockItem(stockEntry,listLayout);
									}
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
									listLayout.addView(vg, params);
									vg.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											StockEntry entry = (StockEntry) v.getTag();
											adapter.openStockDetail(entry,0);
										}

									});
								}
							}

						});
				// The next refresh is queued right after the request is issued, without waiting
				// for its reply, so a failed or non-StockListEntry answer still leaves the
				// one-minute cycle running. Reusing the same Pair keeps pointing at the same
				// weakly held views.
				Message oMessage = new Message();
				oMessage.what = 999;
				oMessage.obj = p;
				adapter.stockHandler.sendMessageDelayed(oMessage, 60 * 1000);
			}
		}
	};
	
	/**
	 * True only when item 0 has style 102 and a non-empty outline; any exception while reading
	 * item 0, such as from an empty list, counts as no marquee.
	 */
	private boolean hasMarqueeItem() {
		ArticleItem item;
		try {
			item = getItem(0);
			if (getItemViewType(0) == 102 && !TextUtils.isEmpty(item.getOutline())) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 判断一个标签是否是关注标签或历史阅读标签
	 * @param tagName
	 * @return
	 */
	private boolean isFollowedTag(String tagName){
		ArrayList<String> followedTags = SlateApplication.followingTags;
		ArrayList<String> historyTags = SlateApplication.readingHistoryTags;
		// Matches by substring against the shared static lists, followed tags first and then
		// reading-history tags: tagName "economy,tech" matches a followed tag "tech". tagName must
		// be non-null.
		for (int i = 0; i < followedTags.size(); i++) {
			if (tagName.contains(followedTags.get(i))) {
				return true;
			}
		}
		for (int i = 0; i < historyTags.size(); i++) {
			if (tagName.contains(historyTags.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据是否已登录来显示个性化推荐文章
	 */
	private void loadPersonalizedRecommend(final LinearLayout listLayout){
		String uid = UserUtils.getUid(context);
		// A uid that is empty or "0" counts as logged out and gets the unfiltered first three
		// articles.
		if (TextUtils.isEmpty(uid) || "0".equals(uid)){ //未登录
			loadTagArticles(listLayout,false);
		}else{ //已登录
			// When both shared tag lists are empty, they are fetched first and stored through
			// SlateApplication.setUserTags before the articles load. If the reply is not a
			// UserRecommendEntry, nothing loads and the block keeps its current children.
			if(SlateApplication.followingTags.isEmpty() && SlateApplication.readingHistoryTags.isEmpty()){ //用户历史阅读与关注标签为空，则先联网获取标签
				DataRequester.getInstance(context).fetchRecommend(
					new DataCallback() {//获取用户推荐数据
					public void setData(Entry detail) {
						if (detail != null && detail instanceof UserRecommendEntry) {
							UserRecommendEntry recommend=(UserRecommendEntry)detail;
							SlateApplication.setUserTags(
									recommend.reading_history_tags,
									recommend.following_tags);
							
							//加载文章
							loadTagArticles(listLayout,true);
						}
					}
				});
			}else{
				loadTagArticles(listLayout,true);
			}
		}
	}
	/**
	 * Fetches the tag article list HTTP-first and, on a TagArticleList reply, clears and refills
	 * listLayout through addRecommendItems. Logged-out users get the first three articles. For
	 * logged-in users, matching articles come first; if fewer than three match, non-matching ones
	 * are appended in list order until there are three, otherwise the matches are cut to fifteen.
	 * Example: ten articles with one match give [match, first non-match, second non-match]; twenty
	 * matches give the first fifteen.
	 */
	private void loadTagArticles(final LinearLayout listLayout,final boolean isFollowed){
		DataRequester.getInstance(context).fetchPersonalizedRecommend(context, null,
				DataFetchMode.FetchMode.USE_HTTP_FIRST, new DataCallback() {
					public void setData(Entry detail) {
						if (detail instanceof TagArticleList) {
							listLayout.removeAllViews();
							List<ArticleItem> articleLists = ((TagArticleList) detail).getArticleList();
							if (articleLists != null && articleLists.size() > 0) {
								int size = articleLists.size();
								int showCount = 3;
								if(!isFollowed){ //未登录
									addRecommendItems(listLayout, articleLists.subList(0, Math.min(showCount, size)));
								}else{
									//匹配标签
									List<ArticleItem> followedArticles = new ArrayList<ArticleItem>();
									for(int i=0;i<size;i++){
										ArticleItem item = articleLists.get(i);
										String curTagName = item.getTagName();
										if(isFollowedTag(curTagName)){
											followedArticles.add(item);
										}
									}
									// The second pass takes only non-matching articles, so no
									// match appears twice; when the list holds fewer than three
									// articles in total, every one of them is shown.
									if(followedArticles.size()<showCount){ //关注标签过低,排列后面展示
										for(int i=0;i<size;i++){
											ArticleItem item = articleLists.get(i);
											String curTagName = item.getTagName();
											if(!isFollowedTag(curTagName)){
												followedArticles.add(item);
											}
											if(followedArticles.size()>=showCount){
												break;
											}
										}
										addRecommendItems(listLayout, followedArticles);
									}else{
										//关注标签足够，剪裁
										followedArticles=followedArticles.subList(0, Math.min(followedArticles.size(), 15));
										addRecommendItems(listLayout, followedArticles);
									}
								}
							}
						}
					}
				});
	}
	
	/**
	 * Maps positions 0 to 9 to the ten drawables recommed_index_icon1 to recommed_index_icon10;
	 * any other position gets 0. Every result, including 0, is memoized in iconCache.
	 */
	private int getRecommendIcon(int position) {
		if (iconCache.containsKey(position)) {
			return iconCache.get(position);
		}
		int rid = 0;
		if (position == 0) {
			rid = R.drawable.recommed_index_icon1;
		} else if (position == 1) {
			rid = R.drawable.recommed_index_icon2;
		} else if (position == 2) {
			rid = R.drawable.recommed_index_icon3;
		} else if (position == 3) {
			rid = R.drawable.recommed_index_icon4;
		} else if (position == 4) {
			rid = R.drawable.recommed_index_icon5;
		} else if (position == 5) {
			rid = R.drawable.recommed_index_icon6;
		} else if (position == 6) {
			rid = R.drawable.recommed_index_icon7;
		} else if (position == 7) {
			rid = R.drawable.recommed_index_icon8;
		} else if (position == 8) {
			rid = R.drawable.recommed_index_icon9;
		} else if (position == 9) {
			rid = R.drawable.recommed_index_icon10;
		}
		iconCache.put(position, rid);
		return rid;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires each getItemViewType value to lie between 0 and getViewTypeCount() -
		// 1, so 105 leaves room for styles up to 104, which covers 101 and the marquee's 102. With
		// an empty template map only one type is reported.
		if (template.getList().getMap().size() == 0) {
			return 1;
		}
		template.getList().getMap().size();
		return 105;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the item's raw style number with no remapping, and getView switches on
		// the same value.
		ArticleItem item = (getItem(position));
		int orginal = item.getPosition().getStyle();
		return orginal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Records in the inherited newView field whether this call received no recycled view.
		newView = (convertView == null);
		final ArticleItem item = getItem(position);
		int type = getItemViewType(position);
		// Type 102 is the scrolling notice: the outline is its text and a tap calls openMarquee,
		// which assumes context is a CommonMainActivity. setSelected is posted so it runs after
		// the view is attached, since a TextView marquee scrolls only while selected or focused.
		if (type == 102) {
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.item_marquee);
			final TextView desc = (TextView) holder
					.getView(R.id.marquee_desc);
			desc.setText(item.getOutline());
			desc.post(new Runnable() {
				@Override
				public void run() {
					desc.setSelected(true);
					desc.requestFocus();
				}
			});
			holder.getRootView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonMainActivity) context).openMarquee();
				}
			});
			return holder.getRootView();
		} else if (type == 20
				&& item != null && item.getSubArticleList().size()>0 && "cat_15".equals(item.getApiTag())) { //珍藏
			// Style 20 with sub-articles under api tag "cat_15" becomes a strip of 300 dp cards. A
			// style 11, 19 or 20 row that fails these checks falls through to the generic cell at
			// the end. Sub-articles are merged with ad items by insertAndSortAditemsByDown, and an
			// ad is recognised by the source tag "bannerAvd".
			final int itemWidth = DeviceInfo.dpToPx(context, 300);
			ViewHolder holder = ViewHolder.get(context, convertView,R.layout.recommed_tab_pursuits_content_view);
			View moreView = holder.getView(R.id.header_more_rl);
			if (moreView != null) {
				moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent();
						intent1.putExtra("from_slate", 5);
						intent1.putExtra("isShowGreen", false);
						intent1.setAction("cn.com.obrafen.businessweek.citylab.action");
						context.startActivity(intent1);
						ActivityHelper.logPursuitsMoreClick(context, "recommend");
					}
				});
			}
			LinearLayout listLayout = (LinearLayout) holder.getView(R.id.pursuits_list);
			if(listLayout!=null){
				listLayout.removeAllViews();
				List<ArticleItem> subArticleList=AdvUtils.insertAndSortAditemsByDown(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_PURSUITS_ADV));
				if(subArticleList.size()>0){
					for(int i=0;i<subArticleList.size();i++){
						ArticleItem subItem = subArticleList.get(i);
						if ("bannerAvd".equals(subItem.getSourceFromTag())) { //广告
							// Ad cards in this strip hold a preview sized 300 by 400 dp from
							// ArticlePreviewHelper instead of an image, with the ad title beneath.
							ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recomend_tab_adv_pursuits_item, listLayout, false);
							LinearLayout advLayout =(LinearLayout) vg.findViewById(R.id.sub_avd_ll);
							TextView subTitleTv = (TextView) vg.findViewById(R.id.sub_article_title);
							int advWidth=itemWidth;
							int advHeight=DeviceInfo.dpToPx(context, 400);
							ArticlePreviewHelper.addPreview(context, subItem, advLayout,advWidth,advHeight);
							subTitleTv.setText(subItem.getTitle());
							listLayout.addView(vg);
						} else {
							ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recomend_tab_pursuits_item, listLayout, false);
							bindPursuitsItem(false,vg, subItem,itemWidth);
							listLayout.addView(vg);
						}
						// A separator follows every card, the last one included.
						ViewGroup line = (ViewGroup) inflater.inflate(R.layout.recomend_tab_pursuits_item_line, listLayout, false);
						listLayout.addView(line);
					}
					
					//加载广告图片
					listLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							int count=listLayout.getChildCount();
							int height = listLayout.getMeasuredHeight();
							int bottomOffset=DeviceInfo.dpToPx(getContext(), 20);
							for(int i=0;i<count;i++){
								View tmpView = listLayout.getChildAt(i);
								if(tmpView!=null && tmpView.findViewById(R.id.citylab_av_im)!=null){
									ArticleItem articleItem=(ArticleItem)tmpView.getTag();
									ImageView imageView=(ImageView)tmpView.findViewById(R.id.citylab_av_im);
									loadAdvImage(articleItem, imageView,itemWidth);
								}
							}
						}
					},100);
				}
			}
			return holder.getRootView();
		} else if (type == 11 && item != null && item.getSubArticleList().size()>0 && "cat_15".equals(item.getApiTag())) { //肖像
			// Style 11 cards are 54.6% of screen width, e.g. 589 px on a 1080 px screen. Ads come
			// from insertAndSortAditems for the citylab slot and are built by addBannerAdv, which
			// tags each ad view so the delayed pass below can find its item.
			final int itemWidth = (int)(SlateApplication.screenWidth * 0.546);
			ViewHolder holder = ViewHolder.get(context, convertView,R.layout.recommed_tab_citylab_content_view);
			View moreView = holder.getView(R.id.header_more_rl);
			if (moreView != null) {
				moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//打开肖像页面
						Intent intent1 = new Intent();
						intent1.putExtra("from_slate", 3);
						intent1.putExtra("isShowGreen", false);
						intent1.setAction("cn.com.obrafen.businessweek.citylab.action");
						context.startActivity(intent1);
						ActivityHelper.logCityLabMoreClick(context);
					}
				});
			}
			LinearLayout listLayout = (LinearLayout) holder.getView(R.id.citylab_list);
			if(listLayout!=null){
				listLayout.removeAllViews();
				List<ArticleItem> subArticleList=AdvUtils.insertAndSortAditems(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_CITYLAB_ADV));
				if(subArticleList.size()>0){
					for(int i=0;i<subArticleList.size();i++){
						ArticleItem subItem = subArticleList.get(i);
						if ("bannerAvd".equals(subItem.getSourceFromTag())) { //广告
							addBannerAdv(subItem, AdvList.RECOMMEND_CITYLAB_ADV, listLayout, itemWidth);
						} else {
							ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recomend_tab_citylab_item, listLayout, false);
							bindCityLabItem(false,vg, subItem,itemWidth);
							listLayout.addView(vg);
						}
						ViewGroup line = (ViewGroup) inflater.inflate(R.layout.recomend_tab_citylab_item_line, listLayout, false);
						listLayout.addView(line);
					}
					
					//加载广告图片
					listLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							int count=listLayout.getChildCount();
							int height = listLayout.getMeasuredHeight();
							int bottomOffset=DeviceInfo.dpToPx(getContext(), 20);
							for(int i=0;i<count;i++){
								View tmpView = listLayout.getChildAt(i);
								if(tmpView!=null && tmpView.findViewById(R.id.citylab_av_im)!=null){
									ArticleItem articleItem=(ArticleItem)tmpView.getTag();
									ImageView imageView=(ImageView)tmpView.findViewById(R.id.citylab_av_im);
									loadAdvImage(articleItem, imageView,itemWidth);
								}
							}
						}
					},100);
				}
			}
			return holder.getRootView();
		}else if (type == 19 && item != null && item.getSubArticleList().size()>0 && "cat_15".equals(item.getApiTag())) { //绿色新版肖像
			// Style 19 is the green variant: cards are 69.6% of screen width (751 px on a 1080 px
			// screen), and no separators go between them.
			final int itemWidth = (int)(SlateApplication.screenWidth * 0.696);
			ViewHolder holder = ViewHolder.get(context, convertView,R.layout.recommed_tab_green_content_view);
			View moreView = holder.getView(R.id.header_more_rl);
			if (moreView != null) {
				moreView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//打开绿色页面
						Intent intent1 = new Intent();
						intent1.putExtra("from_slate", 4);
						intent1.putExtra("isShowGreen", true);
						intent1.setAction("cn.com.obrafen.businessweek.citylab.action");
						context.startActivity(intent1);
						ActivityHelper.logGreenMoreClick(context);
					}
				});
			}
			// The banner spans the screen minus 36 dp, with a height of 0.3037 times that width:
			// 1080 px at density 3 gives 1080 - 108 = 972 by 295 px. FIT_XY stretches the image to
			// that box.
			int bannerWidth = (int) (SlateApplication.screenWidth-DeviceInfo.dpToPx(context, 36));
			int bannerHeight = (int)(bannerWidth*0.3037F);
			ImageView greenImageView=(ImageView)holder.getView(R.id.green_show_im);
			if(greenImageView!=null){
				ViewGroup.LayoutParams params = greenImageView.getLayoutParams();
				if(params != null) {
					params.height = bannerHeight;
					params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					greenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    		greenImageView.setLayoutParams(params);
				}
				// The banner image comes from the parent item itself, not from a sub-article.
				ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(item), greenImageView, DeviceInfo.createDisplayOptions());
			}
			greenImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String weburl = item.getWeburl();
					String link = "slate://web/"+weburl;
					LinkRouter.openLink(context,link, true, "", false,true);
					ActivityHelper.logGreenBannerClick(context);
				}
			});
			
			LinearLayout listLayout = (LinearLayout) holder.getView(R.id.green_list);
			if(listLayout!=null){
				listLayout.removeAllViews();
				List<ArticleItem> subArticleList=AdvUtils.insertAndSortAditems(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_GREEN_ADV));
				if(subArticleList.size()>0){
					for(int i=0;i<subArticleList.size();i++){
						ArticleItem subItem = subArticleList.get(i);
						if ("bannerAvd".equals(subItem.getSourceFromTag())) { //广告
							addBannerAdv(subItem, AdvList.RECOMMEND_GREEN_ADV, listLayout, itemWidth);
						} else {
							ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recomend_tab_green_item, listLayout, false);
							bindCityLabItem(true,vg, subItem,itemWidth);
							listLayout.addView(vg);
						}
					}
					
					//加载广告图片
					listLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							int count=listLayout.getChildCount();
							for(int i=0;i<count;i++){
								View tmpView = listLayout.getChildAt(i);
								if(tmpView!=null && tmpView.findViewById(R.id.citylab_av_im)!=null){
									ArticleItem articleItem=(ArticleItem)tmpView.getTag();
									ImageView imageView=(ImageView)tmpView.findViewById(R.id.citylab_av_im);
									loadAdvImage(articleItem, imageView,itemWidth);
								}
							}
						}
					},100);
				}
			}
			return holder.getRootView();
		} 
		else if (type == 12) {
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.stock_index_content_view);
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.stock_list);
			LinearLayout listLogLayout = (LinearLayout) holder
					.getView(R.id.stock_list_logo_ll);

			Pair<WeakReference<LinearLayout>, WeakReference<LinearLayout>> p = new Pair<WeakReference<LinearLayout>, WeakReference<LinearLayout>>(
					new WeakReference<LinearLayout>(listLayout), new WeakReference<LinearLayout>(listLogLayout));
			Message oMessage = new Message();
			oMessage.what = 999;
			oMessage.obj = p;
			stockHandler.removeMessages(999);
			stockHandler.sendMessage(oMessage);

			return holder.getRootView();

		} else if (type == 13
				&& AdStat.isPersonalizedEnabled(context)) { 
			// Style 13 gets the personalized block only while AdStat.isPersonalizedEnabled is
			// true; otherwise the row is drawn as a generic cell.
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.personalized_recommed_articles_content_view);
			
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.recommed_articles_content_list);
			loadPersonalizedRecommend(listLayout);
			return holder.getRootView();

		} else if (type == 14) { 
			// Styles 14, 15 and 16 start a network load and log a show on every getView call, so
			// scrolling such a row back into view fetches it again.
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.recommed_company_highlight_content_view);
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.company_stock_highlight_list);
			loadCompanyStockHighlights(listLayout);
			ActivityHelper.logCompanyHighlightsShow(context);
			return holder.getRootView();

		} else if (type == 15) { 
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.recommed_hk_hot_stock_content_view);
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.hk_hot_stock_listview);
			View bottomView = holder.getView(R.id.hk_stock_list_bottom_more_view);
			// The root view is passed so the block can hide itself when fillStockList returns
			// false.
			View rootView = holder.getView(R.id.hk_hot_stock_rootview);
			loadHkHotStocks(listLayout, bottomView,rootView);
			ActivityHelper.logHkHotStocksShow(context);
			return holder.getRootView();

		} else if (type == 16) { 
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.recommed_usa_hot_stock_content_view);
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.usa_hot_stock_listview);
			View bottomView = holder.getView(R.id.usa_stock_list_bottom_more_view);
			View rootView = holder.getView(R.id.usa_hot_stock_rootview);
			loadUsaHotStocks(listLayout, bottomView,rootView);
			ActivityHelper.logUsaHotStocksShow(context);
			return holder.getRootView();

		} else if (type == 17
				&& item != null
				&& item.getSubArticleList().size() > 0) { 
			// Style 17 needs a non-null item with sub-articles; each sub-article becomes a row
			// whose icon is picked by its index in the list.
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.top_article_recommend_content_view);
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.top_article_recommend_ll);
			List<ArticleItem> subList = item.getSubArticleList();
			if (subList.size() > 0) {
				listLayout.removeAllViews();
				for (int i = 0; i < subList.size(); i++) {
					ArticleItem subItem = subList.get(i);
					ViewGroup vg = (ViewGroup) inflater.inflate(
							R.layout.top_article_recommend_item,
							listLayout, false);
					bindTopArticleItem(i, vg, subItem);
					listLayout.addView(vg);
				}
			}
			return holder.getRootView();

		} else if (type == 18) { 
			// Style 18 lists stock articles in item_style5_v2 rows and logs one show for each row
			// added.
			ViewHolder holder = ViewHolder.get(context, convertView,
					R.layout.recommed_stock_content_view);
			List<ArticleItem> subList = item.getSubArticleList();
			LinearLayout listLayout = (LinearLayout) holder
					.getView(R.id.recommend_stock_list);
			if (subList.size() > 0) {
				listLayout.removeAllViews();
				for (int i = 0; i < subList.size(); i++) {
					ArticleItem subItem = subList.get(i);
					ViewGroup vg = (ViewGroup) inflater.inflate(
							R.layout.item_style5_v2, listLayout, false);
					bindStockItem(vg, subItem);
					listLayout.addView(vg);
					ActivityHelper.logStockArticleShow(context);
				}
			}
			return holder.getRootView();
		} else {
			// Every other style, and any style whose conditions above failed, is drawn by
			// ArticleCellView with the template that getTemplateName resolves for it.
			Log.e("hhjj","getCatName="+item.getCatName());
			Log.e("hhjj","getGroupname="+item.getGroupname());
			ArticleCellView cellView = ArticleCellView.obtain(context,
					convertView, getTemplateName(type, item), template.getHost());
			cellView.bindItem(item, position, this, articleType);
			// Styles 1 to 9 and 101 also store the item on the root view under
			// R.id.adapter_article.
			if (type >= 1 && type <= 9 || type == 101) {
				cellView.getRootView().setTag(
						R.id.adapter_article, item);
			}
			return cellView.getRootView();
		}

	}
	
	/**
	 * 加载广告图片
	 */
	private void loadAdvImage(final ArticleItem articleItem,final ImageView imageView,final int itemWidth){
		// Loads the bitmap without binding it to the view, then sizes the view to itemWidth by the
		// bitmap's aspect ratio. For example, a 600 x 400 image with itemWidth 589 gives a scale
		// of 0.667 and a height of 392. A null or zero-sized bitmap, a view without layout params,
		// a failure or a cancel leaves the view untouched.
		String imageUrl=AdvUtils.getImageUrl(articleItem);
		ImageLoader.getInstance().loadImage(imageUrl, DeviceInfo.createDisplayOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage!=null && loadedImage.getWidth()>0 && loadedImage.getHeight()>0){
					int tmpWidth = loadedImage.getWidth();
					float scale=(float)loadedImage.getHeight()/(float)tmpWidth;
					float itemHeightFloat=(float)itemWidth*scale;
					int itemHeight = (int)itemHeightFloat;
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					if(params != null) {
						params.width = itemWidth;
						params.height = itemHeight;
						imageView.setLayoutParams(params);
						imageView.setImageBitmap(loadedImage);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * Builds one ad card, using the green layout when orderId is RECOMMEND_GREEN_ADV and the
	 * citylab layout otherwise. A tap opens the ad's slate link and reports the click, and the
	 * impression is reported as soon as the card is added.
	 */
	private void addBannerAdv(final ArticleItem articleItem,int orderId,final LinearLayout listLayout,int itemWidth){
		final String sourceLink=articleItem.getSlateLink();
		int layoutId = R.layout.recomend_adv_citylab_item;
		if(orderId==AdvList.RECOMMEND_GREEN_ADV){
			layoutId=R.layout.recomend_adv_green_item;
		}
		ViewGroup vg = (ViewGroup) inflater.inflate(layoutId, listLayout, false);
		final ImageView titleImage=(ImageView)vg.findViewById(R.id.citylab_av_im);
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvUtils.onAdvClick(context, sourceLink);
				AdvHelper.reportClick(articleItem);
			}
		});
		loadAdvImage(articleItem, titleImage, itemWidth);
		// The tag lets the delayed pass in getView recover this ArticleItem from the view.
		vg.setTag(articleItem);
		listLayout.addView(vg);
		AdvHelper.reportImpression(articleItem);
	}
	
	/**
	 * Appends one card per article and then a trailing "more" card; an empty list adds nothing,
	 * not even the more card. The more card is 148/375 of screen width and width/1.121 tall, e.g.
	 * 426 x 380 px on a 1080 px screen.
	 */
	private void addRecommendItems(final LinearLayout recommedLl, List<ArticleItem> subList) {
		if (subList.size() > 0) {
			for (int i = 0; i < subList.size(); i++) {
				final ArticleItem subItem = subList.get(i);
				ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_personalize_item, recommedLl, false);
				bindPersonalizedItem(vg, subItem);
				recommedLl.addView(vg);
			}
			
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_personalize_item_more, recommedLl, false);
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a logged-in user, the tap opens CustomPageActivity for a result with
					// request code 204, and only when context is a CommonMainActivity; otherwise
					// nothing starts. Logged-in users go to ConfigCustomPageActivity.
					if (UserUtils.getLoginUser(context) == null) {
						Intent intent = new Intent(context,CustomPageActivity.class);
						//进入自定义页面
						ActivityHelper.logOpenCustomPage(context);
						if (context instanceof CommonMainActivity) {
							((CommonMainActivity) context).startActivityForResult(intent, 204);
						}
					} else {
						//进入订阅管理页面
						Intent intent = new Intent(context,ConfigCustomPageActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
			int itemWidth = (int) (SlateApplication.screenWidth * 148.0F / 375.0F);
			int itemHeight = (int)(itemWidth/1.121f);
			recommedLl.addView(vg,new ViewGroup.LayoutParams(itemWidth,itemHeight));
		}
	}
	
	/**
	 * Sizes each card like the more card, 426 x 380 px on a 1080 px screen, with an image 426 /
	 * 1.776 = 239 px tall inside it. Sizing is skipped when the image view or its params are
	 * missing. Every bind logs a show, so a rebind logs again.
	 */
	private void bindPersonalizedItem(ViewGroup vg, final ArticleItem a) {
		LinearLayout content=(LinearLayout)vg.findViewById(R.id.style5_root);
		TextView title = (TextView) vg.findViewById(R.id.style5_title);
		final ImageView titleImage = (ImageView) vg.findViewById(R.id.style5_image);
		if (titleImage!=null && titleImage.getLayoutParams() != null) {
			final int itemWidth = (int) (SlateApplication.screenWidth * 148.0F / 375.0F);
			final int itemHeight = (int)(itemWidth/1.776f);
			
			{
				ViewGroup.LayoutParams tmpParams = content.getLayoutParams();
				if(tmpParams!=null){
					int boxWidth = itemWidth;
					int boxHeight = (int)(boxWidth/1.121f);
					tmpParams.width = boxWidth;
					tmpParams.height = boxHeight;
					content.setLayoutParams(tmpParams);
				}
			}
			ViewGroup.LayoutParams tmpParams = titleImage.getLayoutParams();
			if(tmpParams!=null){
				tmpParams.width = itemWidth;
				tmpParams.height = itemHeight;
				titleImage.setLayoutParams(tmpParams);
			}
		}
		ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl1(a), titleImage,
				DeviceInfo.createDisplayOptions());
		title.setText(a.getTitle());
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(a);
				ActivityHelper.logPersonalizedItemClick(context);
			}
		});
		ActivityHelper.logPersonalizedItemShow(context);
	}
	
	/**
	 * Adds one row per article and a trailing "more" row that starts CommpanyHighLightsActivity by
	 * explicit component name in this app's package; an empty list adds neither.
	 */
	private void addCompanyHighlights(final LinearLayout companyStockHighlightList, List<ArticleItem> subList) {
		if(subList.size()>0){
			for(int i=0;i<subList.size();i++){
				final ArticleItem subItem = subList.get(i);
				ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.item_style5_v2, companyStockHighlightList, false);
				bindCompanyHighlightItem(vg, subItem);
				companyStockHighlightList.addView(vg);
			}
			
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_corp_item_more, companyStockHighlightList, false);
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					ComponentName comp = new ComponentName(context
							.getPackageName(),
							"cn.com.obrafen.businessweek.market.basicinfo.CommpanyHighLightsActivity");
					intent.setComponent(comp);
					context.startActivity(intent);
				}
			});
			companyStockHighlightList.addView(vg);
		}
	}

	/**
	 * The headset icon is hidden, so a row offers only the article tap.
	 */
	private void bindCompanyHighlightItem(ViewGroup vg, final ArticleItem a) {
		TextView title = (TextView) vg.findViewById(R.id.style5_title);
		final ImageView titleImage = (ImageView) vg.findViewById(R.id.style5_image);
		ImageView headsetView = (ImageView)vg.findViewById(R.id.style5_headset_img);
		if(headsetView!=null){
			headsetView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl1(a), titleImage,
				DeviceInfo.createDisplayOptions());
		title.setText(a.getTitle());
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(a);
			}
		});
		if(headsetView!=null){
			headsetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClassName(context, LISTENING_PLAYER);
					intent.putExtra("currentItem", a);
					intent.putExtra("autoPlay", true);
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Binds a citylab or green card. The non-green path runs only when the card root and its
	 * params exist: it fixes the card width and makes the image itemWidth x 1.3317 tall (589 gives
	 * 784). Every other case, including all green cards, makes the image itemWidth x 0.5632 tall
	 * (751 gives 422) and gives the bottom bar the card width.
	 */
	private void bindCityLabItem(boolean isGreen,final ViewGroup vg, final ArticleItem a,final int itemWidth) {
		TextView title = (TextView) vg.findViewById(R.id.sub_article_title);
		TextView readInfoTv = (TextView) vg.findViewById(R.id.sub_article_read_info);
		TextView tagName = (TextView) vg.findViewById(R.id.sub_article_tag_tv);
		ImageView headsetView = (ImageView)vg.findViewById(R.id.style5_headset_img);
		final ImageView titleImage = (ImageView) vg.findViewById(R.id.sub_article_im);
		ViewGroup contentLayout = (ViewGroup) vg.findViewById(R.id.citylab_item_root);
		ViewGroup bottomLayout = (ViewGroup)vg.findViewById(R.id.green_article_ll);
		vg.findViewById(R.id.sub_article_line);
		if (!isGreen && contentLayout!=null && contentLayout.getLayoutParams() != null) {
			int boxHeight = (int) (itemWidth*1.3317f);
			ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
			params.width = itemWidth;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentLayout.setLayoutParams(params);
			
			ViewGroup.LayoutParams tmpParams = titleImage.getLayoutParams();
			if(tmpParams!=null){
				tmpParams.width = itemWidth;
				tmpParams.height = boxHeight;
				titleImage.setLayoutParams(tmpParams);
			}
		}else{ //绿色肖像
			int boxHeight = (int) (itemWidth*0.5632f);
			{
				ViewGroup.LayoutParams tmpParams = titleImage.getLayoutParams();
				if(tmpParams!=null){
					tmpParams.width = itemWidth;
					tmpParams.height = boxHeight;
					titleImage.setLayoutParams(tmpParams);
				}
			}
			if(bottomLayout!=null && bottomLayout.getLayoutParams()!=null){
				{
					ViewGroup.LayoutParams tmpParams = bottomLayout.getLayoutParams();
					if(tmpParams!=null){
						tmpParams.width = itemWidth;
						bottomLayout.setLayoutParams(tmpParams);
					}
				}
			}
		}
		ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(a), titleImage,
				DeviceInfo.createDisplayOptions());
		title.setText(a.getTitle());
		// Only non-green cards show a tag: the first category of getCatName, left INVISIBLE rather
		// than GONE when there is none, so the line keeps its space.
		if(tagName!=null && !isGreen){ //非绿色显示标签
			tagName.setVisibility(View.INVISIBLE);
			String catNames = a.getCatName();
			if(!TextUtils.isEmpty(catNames)){
				tagName.setVisibility(View.VISIBLE);
				tagName.setText(firstCategory(catNames));
			}
		}
		// Green cards show the category and the read time; the others show the read time alone,
		// e.g. a readtime of 8 becomes "阅读完需 8 分钟".
		if(isGreen){ //阅读信息[栏目 | 阅读完需 N 分钟]
			readInfoTv.setText(String.format("%s | 阅读完需 %s 分钟", a.getCatName(),String.valueOf(a.getReadtime())));
		}else{
			readInfoTv.setText(String.format("阅读完需 %s 分钟", String.valueOf(a.getReadtime())));
		}
		
		// The headset shows only for items with audio and opens the listening player with autoPlay
		// set.
		if(headsetView!=null){
			headsetView.setVisibility(View.GONE);
			if(a.isHasAudio()){
				headsetView.setVisibility(View.VISIBLE);
			}
			headsetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClassName(context, LISTENING_PLAYER);
					intent.putExtra("currentItem", a);
					intent.putExtra("autoPlay", true);
					context.startActivity(intent);
				}
			});
		}
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items of property type 6 open the first entry of getSlateLinkList through
				// LinkRouter, so such items need at least one link; all others open the article
				// screen.
				if(a.getProperty().getType()==6){ //新链样式
					String weburl = a.getSlateLinkList().get(0);
					LinkRouter.openLink(context, weburl, true, "",true);
				}else{
					openArticle(a);
				}
			}
		});
	}
	
	/**
	 * Same binding as the citylab card but without any sizing, so the layout's own dimensions
	 * apply; the read time is compact, e.g. 12 becomes "12m".
	 */
	private void bindPursuitsItem(boolean isGreen,final ViewGroup vg, final ArticleItem a,final int itemWidth) {
		TextView title = (TextView) vg.findViewById(R.id.sub_article_title);
		TextView readInfoTv = (TextView) vg.findViewById(R.id.sub_article_read_info);
		TextView tagName = (TextView) vg.findViewById(R.id.sub_article_tag_tv);
		ImageView headsetView = (ImageView)vg.findViewById(R.id.style5_headset_img);
		final ImageView titleImage = (ImageView) vg.findViewById(R.id.sub_article_im);
		ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(a), titleImage,
				DeviceInfo.createDisplayOptions());
		title.setText(a.getTitle());
		if(tagName!=null){
			tagName.setVisibility(View.INVISIBLE);
			String catNames = a.getCatName();
			if(!TextUtils.isEmpty(catNames)){
				tagName.setVisibility(View.VISIBLE);
				tagName.setText(firstCategory(catNames));
			}
		}
		
		//阅读信息[12m]
		readInfoTv.setText(String.format("%sm", String.valueOf(a.getReadtime())));
		
		if(headsetView!=null){
			headsetView.setVisibility(View.GONE);
			if(a.isHasAudio()){
				headsetView.setVisibility(View.VISIBLE);
			}
			headsetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClassName(context, LISTENING_PLAYER);
					intent.putExtra("currentItem", a);
					intent.putExtra("autoPlay", true);
					context.startActivity(intent);
				}
			});
		}
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(a.getProperty().getType()==6){ //新链样式
					String weburl = a.getSlateLinkList().get(0);
					LinkRouter.openLink(context, weburl, true, "",true);
				}else{
					openArticle(a);
				}
			}
		});
	}
	
	/**
	 * Binds one stock-article row: the headset is hidden, the image comes from getImageUrl, and a
	 * tap logs, then routes type 6 items to their first link and all others to openArticle.
	 */
	private void bindStockItem(ViewGroup vg, final ArticleItem a) {
		ImageView articleImage = (ImageView) vg
				.findViewById(R.id.style5_image);
		TextView titleTv = (TextView) vg.findViewById(R.id.style5_title);
		ImageView headsetView = (ImageView) vg.findViewById(R.id.style5_headset_img);
		if (headsetView != null) {
			headsetView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(a), articleImage,
				DeviceInfo.createDisplayOptions());
		titleTv.setText(a.getTitle());
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (a.getProperty().getType() == 6) { //新链样式
					ActivityHelper.logStockArticleClick(context);
					String weburl = a.getSlateLinkList().get(0);
					LinkRouter.openLink(context, weburl, true, "", true);
				} else {
					ActivityHelper.logStockArticleClick(context);
					openArticle(a);
				}
			}
		});
		if (headsetView != null) {
			headsetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClassName(context, LISTENING_PLAYER);
					intent.putExtra("currentItem", a);
					intent.putExtra("autoPlay", true);
					context.startActivity(intent);
				}
			});
		}
	}

	private void bindTopArticleItem(final int position, ViewGroup vg, final ArticleItem a) {
		TextView title = (TextView) vg
				.findViewById(R.id.recommend_title_tv);
		int v_id = a.getPrefix();
		// Prefix values above 0 put a drawable, scaled to 75% of its minimum size, over the first
		// four characters of " 专享  " ahead of the title. append relies on the freshly inflated
		// title being empty, and any exception falls back to the plain title.
		if (v_id > 0) { 
			// 专享
			if (v_id > 0)
				try {
					Drawable drawable = context.getResources().getDrawable(
							BaseArticleView.getTitlePrefix(v_id));
					drawable.setBounds(0, 0, (int) (drawable
							.getMinimumWidth() * 0.75F),
							(int) (drawable.getMinimumHeight() * 0.75F));
					DrawableSpan span = new DrawableSpan(drawable); // 替换的drawable
					SpannableString ss = new SpannableString(" 专享  "); // 需要替换的字符串
					ss.setSpan(span, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					title.append(ss);
					title.append(a.getTitle());
				} catch (Exception e) {
					title.setText(a.getTitle());
				}
		} else {
			title.setText(a.getTitle());
		}
		ImageView icon = (ImageView) vg
				.findViewById(R.id.recommend_icon);
		// Icons follow the row index; an index beyond 9 gets resource id 0 from getRecommendIcon.
		icon.setImageResource(getRecommendIcon(position));
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.logTopArticleClick(context);
				if(a.getProperty().getType()==6){ //新链样式
					String weburl = a.getSlateLinkList().get(0);
					LinkRouter.openLink(context, weburl, true, "",true);
				}else{
					openArticle(a);
				}
			}
		});
		ActivityHelper.logTopArticleShow(context);
	}
	
	/**
	 * Fetches stock news and, on a StockNewsEntry reply, clears the block and adds the articles;
	 * any other reply leaves the old rows in place.
	 */
	private void loadCompanyStockHighlights(final LinearLayout stockLayout) {
		DataRequester.getInstance(context).fetchStockNews(new DataCallback() {
			
			@Override
			public void setData(Entry detail) {
				if(detail instanceof StockNewsEntry) {
					stockLayout.removeAllViews();
					StockNewsEntry stockEntry = (StockNewsEntry)detail;
					List<ArticleItem> articleList = stockEntry.articleList;
					if(articleList!=null && articleList.size()>0){
						addCompanyHighlights(stockLayout, stockEntry.articleList);
					}
				}
			}
		}, 1, 3);
	}
	
	/**
	 * The reply decides visibility: when fillStockList returns false, the root view is hidden and
	 * no "more" action is wired. The "more" row opens the index detail page on tab 2 with a
	 * StockEntry built from fixed fields.
	 */
	private void loadHkHotStocks(final LinearLayout listLayout,final View moreView,final View rootView) {
		DataRequester.getInstance(context).fetchBanners(new DataCallback() {

			@Override
			public void setData(Entry detail) {
				if (!(detail instanceof StockListEntry)) return;
				StockListEntry entry = (StockListEntry) detail;
				boolean flag = hkStockBinder.fillStockList(listLayout, entry.stockList);
				if(rootView!=null){
					rootView.setVisibility(flag ? View.VISIBLE : View.GONE);
				}
				if (!flag) return;
				moreView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StockEntry cur = new StockEntry();
						cur.name = "恒生指数";
						cur.bourseName = "恒生指数";
						cur.allCode = "HSI.HKI";
						cur.trans = "HKM.MKT";
						cur.isHKStock = true;
						cur.enFinanceMic = "HKG.ES,HKM.ES";
						openStockDetail(cur,2);
						ActivityHelper.logHkStockMoreClick(context);
					}
					
				});
			}
			
		});
	}
	/**
	 * Same flow as loadHkHotStocks for the US block, with its own request and its own fixed index
	 * entry behind the "more" row.
	 */
	private void loadUsaHotStocks(final LinearLayout listLayout,final View moreView,final View rootView) {
		DataRequester.getInstance(context).fetchNotices(new DataCallback() {

			@Override
			public void setData(Entry detail) {
				if (!(detail instanceof StockListEntry)) return;
				StockListEntry entry = (StockListEntry) detail;
				boolean flag = hkStockBinder.fillStockList(listLayout, entry.stockList);
				if(rootView!=null){
					rootView.setVisibility(flag ? View.VISIBLE : View.GONE);
				}
				if (!flag) return;
				moreView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StockEntry cur = new StockEntry();
						cur.name = "纳斯达克";
						cur.bourseName = "纳斯达克";
						cur.bourseCode = "NASDAQ";
						cur.allCode = "IXIC.USI";
						cur.trans = "O.MKT";
						cur.isHKStock = false;
						cur.enFinanceMic = "O";
						openStockDetail(cur,2);
						ActivityHelper.logUsaStockMoreClick(context);
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Unlike the overseas row, the HK row also colours the change text's background, shows the
	 * index value only when present, shows the time and takes its title from name.
	 */
	private ViewGroup createHkStockItem(StockEntry stockEntry,final LinearLayout stockLl) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.stock_index_item_view, stockLl, false);
		View lineView = vg.findViewById(R.id.stockLine);
		TextView stockName = (TextView) vg.findViewById(R.id.stockIndexName);
		TextView stockIndex = (TextView) vg.findViewById(R.id.stockIndex);
		TextView changeV = (TextView) vg.findViewById(R.id.stockChange);
		ImageView changeIm = (ImageView) vg.findViewById(R.id.stockChangeIm);
		TextView stockTime = (TextView) vg.findViewById(R.id.stockTime);
		
		if (TextUtils.isEmpty(stockEntry.changePercentage)) {
			//无涨跌
			lineView.setBackgroundColor(Color.parseColor("#FFE8E8E8"));
			changeV.setVisibility(View.GONE);
			changeIm.setVisibility(View.GONE);
		} else {
			changeV.setVisibility(View.VISIBLE);
			changeIm.setVisibility(View.VISIBLE);
			if (stockEntry.change >= 0) {
				//涨
				lineView.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
				changeIm.setImageResource(R.drawable.stock_up_down);
				changeV.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
			} else {
				//跌
				lineView.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
				changeIm.setImageResource(R.drawable.stock_up_arrow);
				changeV.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
			}
			changeV.setText(stockEntry.changeInfo);
		}

		vg.setTag(stockEntry);
		stockName.setText(stockEntry.name);
		if (!TextUtils.isEmpty(stockEntry.index)) {
			stockIndex.setVisibility(View.VISIBLE);
			stockIndex.setText(stockEntry.index);
		} else {
			stockIndex.setVisibility(View.GONE);
		}
		stockTime.setText(stockEntry.time);
		return vg;
	}
	
	/**
	 * 打开文章详情页
	 * @param articleItem
	 */
	private void openArticle(ArticleItem articleItem) {
		// Opens the article screen class held by CommonApplication, passing the id as a string,
		// the source "GREEN" and the item itself.
		Intent intent = new Intent(context, CommonApplication.articleActivityClass);
		intent.putExtra("key_push_article_id", "" + articleItem.getArticleId());
		intent.putExtra("key_push_article_source", "GREEN");
		intent.putExtra("key_push_article", articleItem);
		context.startActivity(intent);
	}
	
	/**
	 * 打开股票页面
	 * @param stockEntry
	 */
	private void openStockDetail(StockEntry stockEntry,int tabCurrent){
		// Starts the stock screen through an implicit action; anchorIndex picks the tab, 0 from
		// index bar rows and 2 from the hot-stock "more" rows.
		Intent intent = new Intent();
		intent.setAction("cn.com.obrafen.businessweek.stock.launch.action");
		
		Bundle bundle = new Bundle();
		bundle.putInt("anchorIndex", tabCurrent);
		bundle.putSerializable("stockEntry", stockEntry);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}
	
}
