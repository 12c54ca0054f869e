/*
 * Builds the rows of a home-page index list, choosing a layout for each ArticleItem from the style
 * code that getItemViewType reads off the item's position. getView branches on that code. The
 * "cat_15" section rows (styles 20, 11 and 19) inflate sub-article and advert children into a
 * LinearLayout and resize advert images again after a short delay. The market rows (12, 14, 15,
 * 16) and the personalized row (13) start OperateController requests whose callbacks later fill
 * the containers passed in. Any other style goes to IndexViewHolder with a template string from
 * getData. The market-index row refreshes itself through MyHandler, which reposts message 999
 * every 60 seconds while the adapter is still reachable.
 */
package cn.com.obrafen.views.index.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.com.obrafen.api.OperateController;
import cn.com.obrafen.listener.FetchEntryListener;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.UserRecommendEntry;
import cn.com.obrafen.util.AdvTools;
import cn.com.obrafen.util.DataHelper;
import cn.com.obrafen.util.LogHelper;
import cn.com.obrafen.util.UriParse;
import cn.com.obrafen.views.ConfigCustomPageActivity;
import cn.com.obrafen.views.CustomPageActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.model.Template;
import cn.com.obrafen.views.util.PursuitsAvdUtil;
import cn.com.obrafen.views.xmlparse.BaseXMLDataSet;
import cn.com.obrafen.views.xmlparse.widget.VerticalImageSpan;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.adapter.ViewHolder;
import cn.com.drararel.api.SlateBaseOperate;
import cn.com.drararel.model.Entry;
import cn.com.drararel.unit.ParseUtil;
import cn.com.drararel.unit.SlateDataHelper;
import cn.com.drararel.unit.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * recommed Adapter
 */
public class ListIndexAdapter extends BaseIndexAdapter {
	boolean  isHasLoadStockView =  false ;
	/**
	 * Drives the periodic market-index refresh for the style-12 row. getView and MyHandler share
	 * it through the 999 message.
	 */
	MyHandler handler;
	/**
	 * Creates the handler with a weak link back to this adapter. It also builds two separate
	 * hot-stock adapters, one used by the style-15 row and one by the style-16 row.
	 */
	public ListIndexAdapter(Context context,
			Template template, CommonArticleActivity.ArticleType articleType) {
		super(context, template);
		this.articleType = articleType;
		handler = new MyHandler(this);
		hkRecommendHotStockListAdapter = new RecommendHotStockListAdapter(
				context ) ;
		usaRecommendHotStockListAdapter = new RecommendHotStockListAdapter(
				context );
	}
	
	private RecommendHotStockListAdapter hkRecommendHotStockListAdapter = null;
	private RecommendHotStockListAdapter usaRecommendHotStockListAdapter = null;

	/**
	 * Returns the item's raw position style, and every number that getView branches on is one of
	 * these codes. Android requires the value to lie between 0 and getViewTypeCount() - 1, so the
	 * largest code used here, 102, fits only under the 105 count.
	 */
	@Override
	public int getItemViewType(int position) {
		ArticleItem item = (ArticleItem) getItem(position);
		int type = item.getPosition().getStyle();
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// With an empty template map a single view type is reported, so any recycled view may come
		// back for any row. Otherwise 105 type slots are reported, covering style codes 0 to 104.
		if (template.getList().getMap().size() == 0) {
			return 1;
		} else {
			template.getList().getShow_marquee();
			return 105;
		}
	}

    //是否有头版标题滚动
    private boolean isHasFristMarquee() {
        // The result is true only when row 0 has style 102 and a non-empty outline. Any exception
        // while reading the first item is swallowed and the result stays false.
        boolean isFrist = false;
        try {
            ArticleItem item = (ArticleItem) getItem(0);
            if ( getItemViewType(0) == 102 && !TextUtils.isEmpty(item.getOutline())) {
                isFrist = true;
            }
        } catch (Exception e) {
        }

        return isFrist;
    }

	/**
	 * Caches rank index to drawable id for getRecommendIcon, and is filled lazily on the first
	 * lookup of each index.
	 */
	final Map<Integer, Integer>	recommendMap = new HashMap<Integer, Integer>() ;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recorded on the base-class field before any branch runs, so the base code can tell
		// whether this call received a recycled view.
		convertViewIsNull = convertView == null;
		final ArticleItem item = (ArticleItem) getItem(position);
		int type = getItemViewType(position);
		// Style 102 is the scrolling headline row. It shows the item's outline in a single
		// TextView, and a tap on the row hands over to the main activity.
		if (type == 102) {
			ViewHolder holder = ViewHolder.get(mContext, convertView,
                    R.layout.item_marquee);
			final TextView marqueeText = holder.getView(R.id.marquee_desc);
			marqueeText.setText(item.getOutline());
			// A TextView marquee only scrolls while the view is selected. Posting the call delays
			// it until the view is attached, so the selection and focus stick.
			marqueeText.post(new Runnable() {

				@Override
				public void run() {
					marqueeText.setSelected(true);
					marqueeText.requestFocus();
				}
			});
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast assumes the adapter was created with a CommonMainActivity as
                    // context; with any other context the click throws ClassCastException.
                    CommonMainActivity activity = (CommonMainActivity) mContext;
                    activity.gotoMarquee();
                }
            });
			return holder.getConvertView();
		}else if(type == 20 && item != null && item.getSubArticleList().size() > 0
				&& "cat_15".equals(item.getApiTag())){//学术堂
			final int realWidth = SystemUtil.dip2px(mContext, 300);
			ViewHolder pursuitsHolder = ViewHolder.get(mContext, convertView,
                    R.layout.recommed_tab_pursuits_content_view);
			View view = pursuitsHolder.getView(R.id.header_more_rl);
			if(view != null)
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent star = new Intent();
					// The same action is started from all three section headers. The from_slate
					// value (5 here, 3 and 4 below) and isShowGreen tell the target which section
					// opened it.
					star.putExtra("from_slate",5);
					star.putExtra("isShowGreen", false) ;
					star.setAction("cn.com.obrafen.businessweek.citylab.action");
					ListIndexAdapter.this.mContext.startActivity(star);
					LogHelper.logPursuitsHomeClick(mContext, "recommend");
				}
			});
			LinearLayout avds = pursuitsHolder.getView(R.id.pursuits_list);
			if (avds != null) {
				// The holder may be recycled from another row of the same style, so old children
				// are removed before rebuilding; otherwise items would pile up on every bind.
				avds.removeAllViews();
				final LinearLayout pursuitsLl = avds;
				// Advert items are merged into the sub-article list here. They are recognized in
				// the loop only by the source tag "bannerAvd".
				List<ArticleItem> articles = AdvUtils.insertAndSortAditemsByDown(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_PURSUITS_ADV));
				int realHeight = SystemUtil.dip2px(mContext, 400);
				if (articles.size() > 0) {
					for (int i = 0; i < articles.size(); i++) {
						ArticleItem articleItem = articles.get(i);
						ViewGroup articleItemView = null;
						if ("bannerAvd".equals(articleItem.getSourceFromTag())){//广告
							articleItemView = (ViewGroup) mLayoutInflater.inflate(R.layout.recomend_tab_adv_pursuits_item,
	                                avds,
	                                false);
							LinearLayout avdLl = (LinearLayout) articleItemView
	                                .findViewById(R.id.sub_avd_ll);
							TextView title = (TextView) articleItemView.findViewById(R.id.sub_article_title);
							PursuitsAvdUtil.inflateAdvView(mContext, articleItem, avdLl, realWidth, realHeight) ;
							title.setText(articleItem.getTitle());
							avds.addView(articleItemView);
						}else{
							articleItemView = (ViewGroup) mLayoutInflater.inflate(
									R.layout.recomend_tab_pursuits_item,
									avds,
									false);
							refreshPursuitsSubSrticleItemView(false, articleItemView,articleItem, realWidth);
							avds.addView(articleItemView);
						}
						// A separator is appended after every child, the last one included.
						ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.recomend_tab_pursuits_item_line,
	                            avds,
	                            false);
						avds.addView(viewGroup);
					}
					// After 100 ms the children exist, so the pass walks them and resizes each one
					// that holds a citylab_av_im image. The item is read from the child's tag, so
					// such a child must have been tagged with its ArticleItem.
					avds.postDelayed(new Runnable() {
						//刷新图片大小
						@Override
						public void run() {
							final int childrenCount = pursuitsLl.getChildCount();
							@SuppressWarnings("unused")
							int total = pursuitsLl.getMeasuredHeight() ;
							int minHeight = SystemUtil.dip2px(getContext(), 20);
							for (int i = 0; i < childrenCount; i++) {
								View childView = pursuitsLl.getChildAt(i);
								if (childView != null && childView.findViewById(R.id.citylab_av_im) != null) {
									ArticleItem localAvdItem = (ArticleItem) childView.getTag();
									ImageView iv = (ImageView) childView.findViewById(R.id.citylab_av_im);
									resizeRecommendAdv(localAvdItem, iv, realWidth);
								}
							}
						}
					}, 100);
				}
			}
			return pursuitsHolder.getConvertView();
		}else if(type == 11 && item != null && item.getSubArticleList().size() > 0
				&& "cat_15".equals(item.getApiTag())){//城市实验室
			// The city-lab card width is 54.6% of the screen width; on a 1080 px screen that is
			// (int) 589.68 = 589 px.
			final int realWidth = (int) (SlateApplication.width * 0.546);
			ViewHolder cityLabHolder = ViewHolder.get(mContext, convertView,
                    R.layout.recommed_tab_citylab_content_view);
			View view = cityLabHolder.getView(R.id.header_more_rl);
			if(view != null)
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent star = new Intent();
						star.putExtra("from_slate",3);
						star.putExtra("isShowGreen", false) ;
						star.setAction("cn.com.obrafen.businessweek.citylab.action");
						ListIndexAdapter.this.mContext.startActivity(star);
						LogHelper.clickHomeCitylabMore(mContext);
					}
				});
			LinearLayout avds = cityLabHolder.getView(R.id.citylab_list);
			if (avds != null) {
				avds.removeAllViews();
				final LinearLayout citylabLl = avds;
				// Adverts are taken from the RECOMMEND_CITYLAB_ADV pool. insertRecommendAdv adds
				// the advert view itself, and a separator follows it like any article.
				List<ArticleItem> articles = AdvUtils.insertAndSortAditems(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_CITYLAB_ADV));
				if (articles.size() > 0) {
					for (int i = 0; i < articles.size(); i++) {
						ArticleItem articleItem = articles.get(i);
						if ("bannerAvd".equals(articleItem.getSourceFromTag())){//广告
							insertRecommendAdv(articleItem, AdvList.RECOMMEND_CITYLAB_ADV, citylabLl, realWidth);
						}else{
							ViewGroup articleItemView = (ViewGroup) mLayoutInflater.inflate(
									R.layout.recomend_tab_citylab_item,
									citylabLl,
									false);
							// 刷新每个子文章
							refreshGreenSubSrticleItemView(false, articleItemView,articleItem, realWidth);
							citylabLl.addView(articleItemView);
						}
						ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.recomend_tab_citylab_item_line,
								citylabLl,
								false);
						citylabLl.addView(viewGroup);
					}
					// The same delayed resize pass as in the pursuits row. It catches advert
					// images whose first sizing happened before the list was laid out.
					citylabLl.postDelayed(new Runnable() {
						@Override
						public void run() {
							final int childrenCount = citylabLl.getChildCount();
							@SuppressWarnings("unused")
							int total = citylabLl.getMeasuredHeight() ;
							int minHeight = SystemUtil.dip2px(getContext(), 20);
							for (int i = 0; i < childrenCount; i++) {
								View childView = citylabLl.getChildAt(i);
								if (childView != null && childView.findViewById(R.id.citylab_av_im) != null) {
									ArticleItem localAvdItem = (ArticleItem) childView.getTag();
									ImageView iv = (ImageView) childView.findViewById(R.id.citylab_av_im);
									resizeRecommendAdv(localAvdItem, iv, realWidth);
								}
							}
						}
					}, 100);
				}
			}
			return cityLabHolder.getConvertView();
		}else if(type == 19 && item != null && item.getSubArticleList().size() > 0
				&& "cat_15".equals(item.getApiTag())){//绿研所
			// The green cards use 69.6% of the screen width; on a 1080 px screen that is (int)
			// 751.68 = 751 px.
			final int realWidth = (int) (SlateApplication.width * 0.696);
			ViewHolder greenIndexHolder = ViewHolder.get(mContext, convertView,
                    R.layout.recommed_tab_green_content_view);
			View view = greenIndexHolder.getView(R.id.header_more_rl);
			if(view != null)
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent star = new Intent();
						star.putExtra("from_slate",4);
						star.putExtra("isShowGreen", true);
						star.setAction("cn.com.obrafen.businessweek.citylab.action");
						ListIndexAdapter.this.mContext.startActivity(star);
						LogHelper.clickHomeGreenMore(mContext);
					}
				});
			// 图片
			final int  greenHeight = (int)((SlateApplication.width - SystemUtil
                        .dip2px(mContext, 36)) * 0.3037f);
			ImageView greenImage = greenIndexHolder
                    .getView(R.id.green_show_im);
			if (greenImage != null) {
				ViewGroup.LayoutParams params =  greenImage.getLayoutParams();
				if(params != null){
					params.height = greenHeight ;
					params.width = LinearLayout.LayoutParams.MATCH_PARENT ;
					greenImage.setScaleType(ImageView.ScaleType.FIT_XY);
					greenImage.setLayoutParams(params);
				}
				// With FIT_XY and the computed height, the loaded header image is stretched to the
				// full width whatever its own aspect ratio.
				ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(item),
						greenImage,
						SystemUtil.getImageOption());
			}
			greenImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The web link is built by prefixing the item's weburl with the slate web
					// scheme, and UriParse then opens it.
					String link = "slate://web/" + item.getWeburl() ;
					UriParse.doLinkWeb(mContext, link, true,
							"", false, true, new Class[] {});
					LogHelper.clickHomeBloombergItem(mContext);
				}
			});
			LinearLayout avds = greenIndexHolder.getView(R.id.green_list);
			if (avds != null) {
				avds.removeAllViews();
				final LinearLayout greenLl = avds;
				// Unlike the city-lab and pursuits rows, the green list adds no separator views
				// between children.
				List<ArticleItem> articles = AdvUtils.insertAndSortAditems(item.getSubArticleList(), AdvUtils.getRecommendAdvItem(AdvList.RECOMMEND_GREEN_ADV));
				if (articles.size() > 0) {
					for (int i = 0; i < articles.size(); i++) {
						ArticleItem articleItem = articles.get(i);
						if ("bannerAvd".equals(articleItem.getSourceFromTag())){//广告
							insertRecommendAdv(articleItem, AdvList.RECOMMEND_GREEN_ADV, greenLl, realWidth);
						}else{
							ViewGroup articleItemView = (ViewGroup) mLayoutInflater
									.inflate(R.layout.recomend_tab_green_item,
	                                        greenLl,
	                                        false);
							// 刷新绿财每个子文章
							refreshGreenSubSrticleItemView(true, articleItemView,articleItem, realWidth);
							greenLl.addView(articleItemView);
						}
					}
					// Resizes advert images once the green list has children, using the same
					// tag-based lookup as the other sections.
					greenLl.postDelayed(new Runnable() {
						@Override
						public void run() {
							final int childrenCount = greenLl.getChildCount();
							for (int i = 0; i < childrenCount; i++) {
								View childView = greenLl.getChildAt(i);
								if (childView != null
										&& childView.findViewById(R.id.citylab_av_im) != null) {
									ArticleItem localAvdItem = (ArticleItem) childView
	                                        .getTag();
									ImageView iv = (ImageView) childView
	                                        .findViewById(R.id.citylab_av_im);
									resizeRecommendAdv(localAvdItem, iv, realWidth);
								}
							}
						}
					}, 100);
				}
			}
			return greenIndexHolder.getConvertView();
		}else if (type == 12) {//行情
			ViewHolder marketHolder = ViewHolder.get(mContext, convertView,
                    R.layout.stock_index_content_view);
			LinearLayout stockLl = marketHolder
                    .getView(R.id.stock_list);
			LinearLayout stockLogoLl = marketHolder
                    .getView(R.id.stock_list_logo_ll);
			// Both containers travel in the message, so the handler can fill them without keeping
			// its own view references.
			Pair< LinearLayout, LinearLayout> data = new Pair< LinearLayout, LinearLayout>(
					stockLl, stockLogoLl) ;
			Message message = new Message();
			message.what = 999;
			message.obj = data ;
			// Any pending delayed refresh is dropped first, so rebinding this row restarts a
			// single refresh chain instead of adding another one. The new message runs the fetch
			// right away.
			handler.removeMessages(999);
			handler.sendMessage(message) ;
			return marketHolder.getConvertView();
		} else if (type == 13 && DataHelper.isRecommendServiceEnable(mContext)) {
			// 个性化推荐文章
			ViewHolder recommedHolder = ViewHolder.get(mContext, convertView,
                    R.layout.personalized_recommed_articles_content_view);
			LinearLayout recommedLl = recommedHolder.getView(R.id.recommed_articles_content_list);
			getUserRecommendTag(recommedLl);
			return recommedHolder.getConvertView();
		} else if (type == 14) {//公司信息
			ViewHolder commpanyHightlightHolder = ViewHolder.get(mContext, convertView,
                    R.layout.recommed_company_highlight_content_view);
			// 公司精选
			LinearLayout companyStockHighlightList = (LinearLayout)commpanyHightlightHolder.getView(R.id.company_stock_highlight_list) ;
			//发送网络请求
			sendCommpanyHighLight(companyStockHighlightList) ;
			LogHelper.logHomeIndexTrendsHotShow(mContext);
			return commpanyHightlightHolder.getConvertView();
		} else if (type == 15) {//港股
				ViewHolder hkHotStockHolder = ViewHolder
                        .get(mContext, convertView,
                                R.layout.recommed_hk_hot_stock_content_view);
				LinearLayout hotStockListView = (LinearLayout) hkHotStockHolder.getView(R.id.hk_hot_stock_listview);
				View more = hkHotStockHolder.getView(R.id.hk_stock_list_bottom_more_view) ;
				// The hot-stock list and the "more" link are filled only when the response
				// arrives.
				sendHotStocks(hotStockListView,more) ;
				LogHelper.logHomeIndexTrendsHKShow(mContext);
				return hkHotStockHolder.getConvertView();
		} else if (type == 16) {//美股
			ViewHolder usaHotStockHolder = ViewHolder
                    .get(mContext, convertView,
                            R.layout.recommed_usa_hot_stock_content_view);
			LinearLayout hotStockListView = (LinearLayout) usaHotStockHolder.getView(R.id.usa_hot_stock_listview);
			View more = usaHotStockHolder.getView(R.id.usa_stock_list_bottom_more_view);
			sendUsaHotStocks(hotStockListView,more) ;
			LogHelper.logHomeIndexTrendsUSShow(mContext);
			return usaHotStockHolder.getConvertView();
		} else if (type == 17 && item != null
				&& item.getSubArticleList().size() > 0) {
			//头条推荐
			ViewHolder topArticleRecommendHolder = ViewHolder.get(mContext, convertView,
                    R.layout.top_article_recommend_content_view);
			// Each sub-article gets a ranked row, and its index i selects the rank icon through
			// getRecommendIcon.
			LinearLayout topArticleRecommendContainer = topArticleRecommendHolder.getView(R.id.top_article_recommend_ll);
			List<ArticleItem> articles = item.getSubArticleList();
			if (articles.size() > 0) {
				topArticleRecommendContainer.removeAllViews() ;
				for (int i = 0; i < articles.size(); i++) {
					ArticleItem articleItem = articles.get(i);
					ViewGroup articleItemView = (ViewGroup) mLayoutInflater.inflate(R.layout.top_article_recommend_item,
                            topArticleRecommendContainer,
                            false);
					refreshTopRecommendItemView(i,articleItemView, articleItem);
					topArticleRecommendContainer.addView(articleItemView);
				}
			}
			return topArticleRecommendHolder.getConvertView();
		} else if (type == 18) {
			//股市推荐
			ViewHolder stockRecommendHolder = ViewHolder.get(mContext, convertView,
                    R.layout.recommed_stock_content_view);
			List<ArticleItem> articles = item.getSubArticleList();
			LinearLayout recommendStockListView = (LinearLayout) stockRecommendHolder.getView(R.id.recommend_stock_list);
			if (articles.size() > 0) {
				recommendStockListView.removeAllViews() ;
				for (int i = 0; i < articles.size(); i++) {
					ArticleItem articleItem = articles.get(i);
					ViewGroup articleItemView = (ViewGroup) mLayoutInflater.inflate(R.layout.item_style5_v2,
							recommendStockListView,
                            false);
					refreshRecommendStockItemView(articleItemView,articleItem);
					recommendStockListView.addView(articleItemView);
					// The show event is logged once per stock article added, not once per row.
					LogHelper.logHomeIndexMarkerRecommendShow(mContext);
				}
			}
			return stockRecommendHolder.getConvertView();
		}else{
			// Generic fallback for every style not handled above. The category and group names are
			// logged on each bind.
			Log.e("hhjj","getCatName="+item.getCatName());
			Log.e("hhjj","getGroupname="+item.getGroupname());
			// The holder receives the template string that getData picks for this style, together
			// with the template host.
			IndexViewHolder holder = IndexViewHolder.get(mContext, convertView,
                    getData(type, item), template.getHost());
			holder.setData(item, position, this, articleType);
			// The article is stored as a view tag only for styles 1 to 9 and 101.
			if ((type >= 1 && type <= 9) || type == 101)
				holder.getConvertView().setTag(R.id.adapter_article, item);
			return holder.getConvertView();
		}
	}

	/**
	 * Static, and holding only a weak reference, so queued delayed messages do not keep the
	 * adapter and its Context alive.
	 */
	private static class MyHandler  extends Handler{
		private WeakReference<ListIndexAdapter> mWeakReference ;
		public MyHandler(ListIndexAdapter owner){
			mWeakReference = new WeakReference<ListIndexAdapter>(owner) ;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ListIndexAdapter owner = mWeakReference.get() ;
			// Any other message code, a cleared adapter reference or a missing context returns
			// before the next message is scheduled, which ends the refresh chain.
			if(msg.what !=	999 || owner == null || owner.getContext() == null){
				return ;
			}
			final Context context =  owner.getContext() ;
			if(context == null){
				return ;
			}
			// The unchecked cast relies on getView always putting a Pair of two LinearLayouts into
			// 999 messages.
			Pair<LinearLayout, LinearLayout> data = (Pair<LinearLayout, LinearLayout>)msg.obj;
			final LinearLayout stockLl = data.first ;
			final LinearLayout stockLogoLl = data.second ;
			if(stockLl == null || stockLogoLl == null){
				return  ;
			}
			// The callback rebuilds the index cards from the response. Responses of any other
			// entry type leave the current cards as they are.
			OperateController.getInstance(context).getHomeStockRecommList(new FetchEntryListener() {
				@Override
				public void setData(Entry entry) {
					if(entry instanceof StockListEntry){
						StockListEntry entity = (StockListEntry)entry;
						int length = entity.stockList.size();
						// The logo strip is shown once any stocks arrive and is never hidden again
						// here.
						if (length > 0) {
							stockLogoLl.setVisibility(View.VISIBLE);
						}
						// The old cards are cleared first, so each refresh replaces the list
						// instead of appending to it.
						stockLl.removeAllViews();
						for (int i = 0; i < length; i++) {
							final StockListEntry.StockEntry stockEntry = entity.stockList.get(i);
							ViewGroup stockView = null;
							final	ViewGroup.LayoutParams params = 
									new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                                        ViewGroup.LayoutParams.MATCH_PARENT);
							// Hong Kong entries use the card that shows a time field; all others
							// use the overseas card, which shows the bourse name and code.
							if (stockEntry.isHKStock) {
								stockView = owner.addHKStockItem(
										stockEntry, stockLl);
							} else {
								stockView = owner.addOverseaStockItem(
										stockEntry, stockLl);
							}
							
							stockLl.addView(stockView, params) ;
							stockView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The entry is read back from the view tag set by
									// addHKStockItem or addOverseaStockItem, and the detail screen
									// opens at anchor 0.
									final StockListEntry.StockEntry tag = (StockListEntry.StockEntry) v.getTag();
									owner.gotoStockDetail(tag, 0) ;
								}
							});
						}
					}
					
				}
			});

			// 定时刷新行情
			Message message = new Message();
			// The next run is queued 60000 ms (60 s) later whatever the fetch returns. It reuses
			// the same Pair, so refreshes keep targeting the containers from the latest bind.
			message.what = 999;
			message.obj = data ;
			owner.handler.sendMessageDelayed(message, 60000) ;
		}
	}
	/**
	 * 加载港股热点股票
	 */
	private void sendHotStocks(final LinearLayout stockLl,
			final View hkStockListBottomMoreView){
		// The row building is delegated to the HK hot-stock adapter, which receives the container
		// and the response list.
		OperateController.getInstance(mContext).getHotHKStocksOperate(new FetchEntryListener() {
			
			@Override
			public void setData(Entry entity) {
				if (entity instanceof StockListEntry) {
					StockListEntry entry = (StockListEntry) entity;
					hkRecommendHotStockListAdapter.updateHotStockList(
							stockLl, entry.stockList);
					// The "more" listener is attached only after a StockListEntry response
					// arrives; before that, tapping it does nothing from here.
					hkStockListBottomMoreView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The index entry is built locally for the detail screen and opened at
							// anchor 2, unlike the anchor 0 used for index cards.
							StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry() ;
							stockEntry.name = "恒生指数";
							stockEntry.bourseName = "恒生指数";
							stockEntry.allCode = "HSI.HKI";
							stockEntry.trans = "HKM.MKT";
							stockEntry.isHKStock = true ;
							stockEntry.enFinanceMic = "HKG.ES,HKM.ES";
							gotoStockDetail(stockEntry, 2) ;
							LogHelper.logHomeIndexTrendsHKClick(mContext);
						}
					});
				}
			}
		});
	}
	
	private void sendUsaHotStocks(final LinearLayout stockLl,
                                  final View usaStockListBottomMoreView){
		// This mirrors sendHotStocks for the US row, using its own adapter and container.
		OperateController.getInstance(mContext).getHotUSAStocksOperate(new FetchEntryListener() {
			
			@Override
			public void setData(Entry entity) {
				if (entity instanceof StockListEntry) {
					StockListEntry entry = (StockListEntry) entity;
					usaRecommendHotStockListAdapter.updateHotStockList(
							stockLl, entry.stockList);
					usaStockListBottomMoreView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike the HK "more" entry, this one also sets bourseCode. Otherwise
							// its fields feed gotoStockDetail in the same way, at anchor 2.
							StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry() ;
							stockEntry.name = "纳斯达克";
							stockEntry.bourseName = "纳斯达克";
							stockEntry.bourseCode = "NASDAQ";
							stockEntry.allCode = "IXIC.USI";
							stockEntry.trans = "O.MKT";
							stockEntry.isHKStock = false ;
							stockEntry.enFinanceMic = "O" ;
							gotoStockDetail(stockEntry, 2) ;
							LogHelper.logHomeIndexTrendsUSClick(mContext);
						}
					});
				}
			}
		});
	}
	/**
	 * 加载公司精选新闻，调用市场接口
	 * @param companyStockHighlightList
	 */
	private void sendCommpanyHighLight(final LinearLayout companyStockHighlightList){
		// Only a StockNewsEntry response changes the container. It is cleared first, so an empty
		// or null article list leaves the row empty.
		OperateController.getInstance(mContext).getMarketCommpanyHighLightOperate(new FetchEntryListener() {
			
			@Override
			public void setData(Entry entity) {
				if (entity instanceof StockNewsEntry) {
					companyStockHighlightList.removeAllViews();
					StockNewsEntry entry = (StockNewsEntry) entity;
					if(entry.articleList != null && entry.articleList.size() > 0){
						refreshCommpanyHighLight(companyStockHighlightList,entry.articleList);
					}
				}
			}
		}, 1, 3);
	}
	/**
	 * 刷新文章
	 * @param companyStockHighlightList
	 * @param articles
	 */
	private void refreshCommpanyHighLight(final LinearLayout companyStockHighlightList,
			List<ArticleItem> articles) {
		// One tile is added per article, then a trailing "more" tile. With no articles nothing is
		// added, not even the "more" tile.
		if (articles.size() > 0) {
			for (int i = 0; i < articles.size(); i++) {
				ArticleItem articleItem = articles.get(i);
				ViewGroup articleItemView = (ViewGroup) mLayoutInflater.inflate(R.layout.item_style5_v2,
						companyStockHighlightList,
                        false);
				refreshCommpanyHighLightItem(articleItemView, articleItem);
				companyStockHighlightList.addView(articleItemView);
			}
			ViewGroup recommendCorItmeMore = (ViewGroup) mLayoutInflater.inflate(R.layout.recommend_corp_item_more,
					companyStockHighlightList,
                    false);;
					recommendCorItmeMore.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The target activity is named by its class name string inside this
							// app's package, so that class must exist under exactly that name.
							intent.setComponent(new ComponentName(mContext.getPackageName(), "cn.com.obrafen.businessweek.market.basicinfo.CommpanyHighLightsActivity"));
							mContext.startActivity(intent);
						}
					});
					companyStockHighlightList.addView(recommendCorItmeMore) ;
		}
	}
	
	/**
	 * 刷新Tab文章
	 * 
	 * @param greenSubSrticleItem
	 * @param articleItem
	 */
	private void refreshCommpanyHighLightItem(ViewGroup greenSubSrticleItem,
			final ArticleItem articleItem) {
		// This fills a highlight tile: it hides the headset icon, loads the image through
		// getImageUrl1 and opens the article on tap. The audio listener is still attached, but on
		// a hidden view.
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.style5_title);
		ImageView articleIm = (ImageView) greenSubSrticleItem
				.findViewById(R.id.style5_image);
		ImageView headsetImg = (ImageView) greenSubSrticleItem.findViewById(R.id.style5_headset_img);
		if (headsetImg != null)
			headsetImg.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				AdvUtils.getImageUrl1(articleItem), articleIm,
				SystemUtil.getImageOption());
		title.setText(articleItem.getTitle());
		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArticleDetail(articleItem);
			}
		});
		if (headsetImg != null)
			headsetImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ListeningPlayerActvity.class);
					intent.putExtra("currentItem", articleItem);
					intent.putExtra("autoPlay", true);
					mContext.startActivity(intent);
				}
			});
	}
	/**************************************************************/
	private ViewGroup addHKStockItem(final StockListEntry.StockEntry stockEntry, final LinearLayout stockLl) {
		// Builds one Hong Kong index card and tags it with its entry for the click handler.
		ViewGroup stockView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.stock_index_item_view, stockLl, false);
		final View stockLine = stockView.findViewById(R.id.stockLine);
		final TextView stockName = (TextView) stockView.findViewById(R.id.stockIndexName);
		final TextView stockIndex = (TextView) stockView.findViewById(R.id.stockIndex);
		final TextView stockChange = (TextView) stockView.findViewById(R.id.stockChange);
		final ImageView stockChangeIm = (ImageView) stockView.findViewById(R.id.stockChangeIm);
		final TextView stockTime = (TextView) stockView.findViewById(R.id.stockTime);
		// A change of exactly 0 takes the first branch, so it gets the same colours and icon as a
		// rise.
		if (stockEntry.change >= 0) {
			stockLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
			stockChangeIm.setImageResource(R.drawable.stock_up_down);
			stockChange.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
		} else {
			stockLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
			stockChangeIm.setImageResource(R.drawable.stock_up_arrow);
			stockChange.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
		}
		stockView.setTag(stockEntry);
		stockName.setText(stockEntry.name);
		stockIndex.setText(stockEntry.index);
		stockChange.setText(stockEntry.changeInfo);
		stockTime.setText(stockEntry.time);
		return stockView;
	}
	/**
	 * Builds an overseas index card. It shows the bourse name, the bourse code and the entry name,
	 * but no time, and colours only the line and icon by the sign of the change.
	 */
	private ViewGroup addOverseaStockItem(final StockListEntry.StockEntry stockEntry, final LinearLayout stockLl) {
		ViewGroup stockView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.stock_index_oversea_item_view, stockLl, false);
		final View stockLine = stockView.findViewById(R.id.stockLine);
		final TextView stockName = (TextView) stockView.findViewById(R.id.stockIndexName);
		final TextView stockCode = (TextView) stockView.findViewById(R.id.stockIndexCode);
		final TextView stockDemoName = (TextView) stockView.findViewById(R.id.stockIndexDemoName);
		final TextView stockChange = (TextView) stockView.findViewById(R.id.stockChange);
		final ImageView stockChangeIm = (ImageView) stockView.findViewById(R.id.stockChangeIm);
		if (stockEntry.change >= 0) {
			stockLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
			stockChangeIm.setImageResource(R.drawable.stock_up_down);
		} else {
			stockLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
			stockChangeIm.setImageResource(R.drawable.stock_up_arrow);
		}
		stockView.setTag(stockEntry);
		stockName.setText(stockEntry.bourseName);
		stockCode.setText(stockEntry.bourseCode);
		stockDemoName.setText(stockEntry.name);
		stockChange.setText(stockEntry.changeInfo);
		return stockView;
	}

	/**
	 * 刷新广告
	 * 
	 * @param articleItem
	 * @param recommendAdvType
	 * @param rootView
	 * @param realWidth
	 */
	private void insertRecommendAdv(final ArticleItem articleItem,int recommendAdvType,final LinearLayout rootView,final int realWidth) {
		// The advert layout defaults to the city-lab version. Only the green pool switches to the
		// green layout.
		final String avdClickLink = articleItem.getSlateLink() ;
		int resId = R.layout.recomend_adv_citylab_item ;
		if(recommendAdvType == AdvList.RECOMMEND_GREEN_ADV){
			resId = R.layout.recomend_adv_green_item ;
		}
		ViewGroup view = (ViewGroup) mLayoutInflater.inflate(resId, rootView, false);
		ImageView iv = (ImageView) view.findViewById(R.id.citylab_av_im);
		// A tap opens the advert's slate link and reports the click for the same item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdvUtils.onAdvClick(mContext, avdClickLink);
				AdvTools.requestClick(articleItem) ;
			}
		});
		// This first sizing may finish before layout. The delayed pass in getView repeats it, and
		// finds the item through the tag set next.
		resizeRecommendAdv(articleItem, iv, realWidth);
		view.setTag(articleItem);
		rootView.addView(view);
		// An impression is reported each time the advert view is built, so rebinding the row
		// reports it again.
		AdvTools.requestImpression(articleItem) ;
	}

	/**
	 *  设置好广告大小
	 * @param articleItem
	 * @param iv
	 * @param realWidth
	 */
	private void resizeRecommendAdv(final ArticleItem articleItem , final ImageView iv, final int realWidth) {
		// Loads the bitmap without a target view, then sets the ImageView to realWidth wide and
		// scaled to the bitmap's aspect ratio. Failure and cancellation leave the view unchanged.
		final String url = AdvUtils.getImageUrl(articleItem);
		ImageLoader.getInstance().loadImage(url, SystemUtil.getImageOption(),
				new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// An empty or missing bitmap returns early, which also avoids dividing by a zero
				// width below.
				if (loadedImage == null ||
						loadedImage.getWidth() <= 0
						|| loadedImage.getHeight() <= 0) {
					return;
				}

				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Example: a 600x300 image gives a proportion of 0.5, so with realWidth 589 the
				// height is (int) 294.5 = 294 px.
				float proportion = (((float) height) / width);
				float finalHeight = realWidth *proportion;
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				if (params != null) {
					params.width = realWidth ;
					params.height = (int)finalHeight ;
					iv.setLayoutParams(params);
					iv.setImageBitmap(loadedImage);//防闪烁
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * 刷新Tab文章
	 * 
	 * @param isGreen
	 * @param greenSubSrticleItem
	 * @param articleItem
	 * @param realWidth
	 */
	private void refreshGreenSubSrticleItemView(boolean isGreen ,
                                                final ViewGroup greenSubSrticleItem,
                                                final ArticleItem articleItem,
                                                final int realWidth) {
		// isGreen selects the sizing and the read-info format. Both branches then share the image
		// loading, the audio button and the click routing.
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.sub_article_title);
		TextView readTime = (TextView) greenSubSrticleItem
				.findViewById(R.id.sub_article_read_info);
		TextView tag = (TextView) greenSubSrticleItem.findViewById(R.id.sub_article_tag_tv);
		ImageView headsetImg = (ImageView) greenSubSrticleItem
				.findViewById(R.id.style5_headset_img);
		ImageView articleIm = (ImageView) greenSubSrticleItem
				.findViewById(R.id.sub_article_im);
		ViewGroup citylabItemRoot = (ViewGroup) greenSubSrticleItem
				.findViewById(R.id.citylab_item_root);
		ViewGroup greenArticle = (ViewGroup) greenSubSrticleItem
                .findViewById(R.id.green_article_ll);
		View line = greenSubSrticleItem.findViewById(R.id.sub_article_line);
		// City-lab cards get a tall image of realWidth * 1.3317; for 589 px that is (int) 784.37 =
		// 784. A non-green item whose layout lacks the root view or its params falls into the wide
		// branch below.
		if ((!isGreen) && citylabItemRoot != null && citylabItemRoot.getLayoutParams() != null) {
			 ViewGroup.LayoutParams params = citylabItemRoot.getLayoutParams() ;
			int realHeight = (int)(realWidth * 1.3317f) ;
			params.width = realWidth  ;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
			citylabItemRoot.setLayoutParams(params);
			 params = articleIm.getLayoutParams();
			if (params != null) {
				params.width = realWidth ;
				params.height = realHeight ;
				articleIm.setLayoutParams(params);
			}
		} else {
            // The wide image height is realWidth * 0.5632; for 751 px that is (int) 422.96 = 422.
            int realHeight = (int) (realWidth * 0.5632f);
            ViewGroup.LayoutParams params = articleIm.getLayoutParams();
            if (params != null) {
                params.width = realWidth;
                params.height = realHeight;
                articleIm.setLayoutParams(params);
            }
			if(greenArticle != null && greenArticle.getLayoutParams() != null){
				params = greenArticle.getLayoutParams() ;
				if(params != null){
					params.width = realWidth ;
					greenArticle.setLayoutParams(params);
				}
			}
		}

		ImageLoader.getInstance().displayImage(
				AdvUtils.getImageUrl(articleItem), articleIm,
				SystemUtil.getImageOption());
		title.setText(articleItem.getTitle());
		// The tag shows only the first of several comma-separated categories, and it stays
		// invisible when the item has no category.
		if(tag != null && !isGreen){
            tag.setVisibility(View.INVISIBLE);
            String catNames = articleItem.getCatName();
            if (!TextUtils.isEmpty(catNames)) {
                tag.setVisibility(View.VISIBLE);
                String catName = getCatName(catNames);
                tag.setText(catName);
            }
        }
		if(isGreen){
			// Green cards show the full, unsplit category string before the reading time. City-lab
			// cards show the reading time alone.
			readTime.setText(String.format("%s | 阅读完需 %s 分钟",articleItem.getCatName(),
                    String.valueOf(articleItem.getReadtime())));
		}else{
			readTime.setText(String.format("阅读完需 %s 分钟",String.valueOf(articleItem
                    .getReadtime())));
		}

		if (headsetImg != null) {
			headsetImg.setVisibility(View.GONE);
			// The headset icon appears only for items with audio. A tap starts the player with
			// autoPlay set.
			if (articleItem.isHasAudio())
				headsetImg.setVisibility(View.VISIBLE);
			headsetImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ListeningPlayerActvity.class);
					intent.putExtra("currentItem", articleItem);
					intent.putExtra("autoPlay", true);
					mContext.startActivity(intent);
				}
			});
		}

		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Property type 6 opens the first slate link as a web page, which needs a
				// non-empty link list. Any other type opens the article screen.
				if (articleItem.getProperty().getType() == 6) {
                    String weburl = articleItem.getSlateLinkList().get(0);
                    UriParse.doLinkWeb(mContext, weburl, true,
                            "", true, new Class[]{});
                } else {
					gotoArticleDetail(articleItem);
				}
			}
		});
	}

	/**
	 * 刷新Tab文章
	 * 
	 * @param isGreen
	 * @param greenSubSrticleItem
	 * @param articleItem
	 * @param realWidth
	 */
	private void refreshPursuitsSubSrticleItemView(boolean isGreen,
                                                   final ViewGroup greenSubSrticleItem,
                                                   final ArticleItem articleItem,
                                                   final int realWidth) {
		// Pursuit cards keep their layout sizes, so isGreen and realWidth do not affect the
		// result. The image, title, first category tag, audio icon and click routing match the
		// city-lab card.
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.sub_article_title);
		TextView readTime = (TextView) greenSubSrticleItem
				.findViewById(R.id.sub_article_read_info);
		TextView tag = (TextView) greenSubSrticleItem.findViewById(R.id.sub_article_tag_tv);
		ImageView headsetImg = (ImageView) greenSubSrticleItem
				.findViewById(R.id.style5_headset_img);
		ImageView articleIm = (ImageView) greenSubSrticleItem
				.findViewById(R.id.sub_article_im);
		ImageLoader.getInstance().displayImage(
				AdvUtils.getImageUrl(articleItem), articleIm,
				SystemUtil.getImageOption());
		title.setText(articleItem.getTitle());
		if(tag != null){
			tag.setVisibility(View.INVISIBLE);
			String catNames = articleItem.getCatName();
			if(!TextUtils.isEmpty(catNames)){
				tag.setVisibility(View.VISIBLE);
				String catName = getCatName(catNames);
				tag.setText(catName);
			}
		}
		// The reading time is shown in short form; a readtime of 5 becomes "5m".
		readTime.setText(String.format("%sm",String.valueOf(articleItem
                .getReadtime())));

		if (headsetImg != null) {
			headsetImg.setVisibility(View.GONE);
			if (articleItem.isHasAudio())
				headsetImg.setVisibility(View.VISIBLE);
			headsetImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ListeningPlayerActvity.class);
					intent.putExtra("currentItem", articleItem);
					intent.putExtra("autoPlay", true);
					mContext.startActivity(intent);
				}
			});
		}

		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (articleItem.getProperty().getType() == 6) {
                    String weburl = articleItem.getSlateLinkList().get(0);
                    UriParse.doLinkWeb(mContext, weburl, true,
                            "", true, new Class[]{});
                } else {
					gotoArticleDetail(articleItem);
				}
			}
		});
	}

	/**
	 * 刷新Tab文章
	 *
	 * @param index
	 * @param greenSubSrticleItem
	 * @param articleItem
	 */
	private void refreshTopRecommendItemView(final int index,
                                             final ViewGroup greenSubSrticleItem,
                                             final ArticleItem articleItem) {
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.recommend_title_tv);
		// A positive prefix puts a scaled prefix drawable in front of the title. A zero or
		// negative prefix shows the plain title.
		int prefix = articleItem.getPrefix();
		if (prefix > 0) {
			// 前缀
			if (prefix > 0) {
				try {
					// 前缀
					Drawable img = mContext.getResources().getDrawable(
							BaseXMLDataSet.getTitlePrefix(prefix));
					// The drawable is drawn at 75% of its minimum size; for example, 40x20 becomes
					// 30x15.
					img.setBounds(0, 0,
                            (int) (img.getMinimumWidth() * 0.750f),
							(int) (img.getMinimumHeight() * 0.75f));
					// 创建一个 ImageSpan,VerticalImageSpan可以上下居中
					VerticalImageSpan span = new VerticalImageSpan(img);
					// The span covers characters 0 to 4 of this string, so the image replaces the
					// first four characters and a single trailing space stays as a gap before the
					// title.
					SpannableString spanStr = new SpannableString(" 专享  ");
					// 用这个 ImageSpan 替换被选中的文本
					spanStr.setSpan(span, 0, 4,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The text is appended, which builds on the fresh view that getView inflates
					// for each article.
					title.append(spanStr);
					title.append(articleItem.getTitle());
				} catch (Exception e) {
					// If loading the drawable or building the span fails, setText replaces
					// anything already appended with the plain title.
					title.setText(articleItem.getTitle());
				}
			}
		}else{
			title.setText(articleItem.getTitle());
		}

		ImageView articleIm = (ImageView) greenSubSrticleItem
				.findViewById(R.id.recommend_icon);
		// The position in the list picks the rank icon, so list order decides the numbering.
		articleIm.setImageResource(getRecommendIcon(index));

		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is logged before the article or web page is opened, for both property
				// types.
				LogHelper.logIndexTop10Click(mContext);//Top10文章点击量
				if (articleItem.getProperty().getType() == 6) {
                    String weburl = articleItem.getSlateLinkList().get(0);
                    UriParse.doLinkWeb(mContext, weburl, true,
                            "", true, new Class[]{});
                } else {
					gotoArticleDetail(articleItem);
				}
			}
		});
		// The show event is logged once per ranked row built.
		LogHelper.logIndexTop10Show(mContext);
	}

	/**
	 * 刷新股票推荐item
	 *
	 * @param greenSubSrticleItem
	 * @param articleItem
	 */
	private void refreshRecommendStockItemView(final ViewGroup greenSubSrticleItem,
                                               final ArticleItem articleItem) {
		// This fills a stock-recommendation row with the image from getImageUrl and routes taps
		// like the other article cards. The headset icon is hidden, yet still gets a player
		// listener.
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.style5_title);
		ImageView articleIm = (ImageView) greenSubSrticleItem
				.findViewById(R.id.style5_image);
		ImageView headsetImg = (ImageView) greenSubSrticleItem.findViewById(R.id.style5_headset_img);
		if (headsetImg != null)
			headsetImg.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				AdvUtils.getImageUrl(articleItem), articleIm,
				SystemUtil.getImageOption());
		title.setText(articleItem.getTitle());
		
		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (articleItem.getProperty().getType() == 6) {
					LogHelper.logHomeIndexMarkerRecommendClick(mContext);
                    String weburl = articleItem.getSlateLinkList().get(0);
                    UriParse.doLinkWeb(mContext, weburl, true,
                            "", true, new Class[]{});
                } else {
					LogHelper.logHomeIndexMarkerRecommendClick(mContext);
					gotoArticleDetail(articleItem);
				}
			}
		});
		if (headsetImg != null)
			headsetImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ListeningPlayerActvity.class);
					intent.putExtra("currentItem", articleItem);
					intent.putExtra("autoPlay", true);
					mContext.startActivity(intent);
				}
			});
	}

	/**
	 * 获取分类标签
	 * @param catNames
	 * @return
	 */
	private String getCatName(String catNames){
		// Returns the first comma-separated segment: "a,b" gives "a" and ",b" gives "". For ","
		// the split returns an empty array, so the length check keeps the original ",".
		String catName = catNames;
		if(catNames.contains(",")){//多个分类标签
			String[] catName2 = catNames.split(",");
			if(catName2 != null && catName2.length > 0){
				catName = catName2[0];
			}
		}
		return catName;
	}

	/**
	 * 前往详情
	 *
	 * @param item
	 */
	private void gotoArticleDetail(ArticleItem item) {
		// The article id is passed as a string. The source extra is always "GREEN", whichever row
		// opened the article.
		Intent intent = new Intent(mContext, CommonApplication.pushArticleCls);
		intent.putExtra("key_push_article_id", item.getArticleId()
                + "");
		intent.putExtra("key_push_article_source",
				"GREEN");
		intent.putExtra("key_push_article", item);
		mContext.startActivity(intent);
	}

	/**
	 * 直接打开指定的股票详情
	 */
	private void gotoStockDetail(StockListEntry.StockEntry stockEntry, int anchorIndex) {
		// The stock screen is opened by action with a Bundle. anchorIndex is 0 for index cards and
		// 2 for the HK and US "more" links.
		Intent intent = new Intent();
		intent.setAction("cn.com.obrafen.businessweek.stock.launch.action");
		Bundle bundle = new Bundle();
		bundle.putInt("anchorIndex", anchorIndex);
		bundle.putSerializable("stockEntry", stockEntry);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	/**************************************************************/

	private String getData(int i, ArticleItem articleItem) {
		// The template string comes from the style map first. Styles 1 to 9 fall back to the
		// default data when the map gives nothing.
		String where = "";
		if (ParseUtil.mapContainsKey(template.getList().getMap(), i)) {
			where = template.getList().getMap().get(i);
		}
		if (TextUtils.isEmpty(where) && (i >= 1 && i <= 9)) {
			where = template.getList().getDefault_data();
		}
		//学术堂议题和文章样式一样
		if(i == 1){
			// 判断是否是学术堂
			if ("cat_13".equals(tagName)) {
				where = Template.getStylePursuits();
			} else {
				// 非学术堂样式一显示tag
				where = Template.getStyle1();
			}
		} else if (i == 3) {
			// 动态样式三
			where = Template.getStyle3();
		}

		// Styles 1 and 3 are always overridden, whatever the map holds. Style 1 uses the pursuits
		// style when the inherited tagName is "cat_13", otherwise style 1; style 3 always uses
		// style 3.
		return where;
	}

    private boolean isRecommendArticle(String tagName){
		// An article counts as recommended when its tag name contains any followed tag, or failing
		// that any reading-history tag. For example, "cat_13,cat_2" matches a followed "cat_2".
		// tagName must not be null.
		boolean isRecommed = false ;
    	ArrayList<String> followingTags =  SlateApplication.followingTags ;
    	ArrayList<String> readingHistoryTags = SlateApplication.readingHistoryTags ;
    	for(int i = 0 ,length = followingTags.size() ; i < length ; i++){
    		if(tagName.contains(followingTags.get(i))){
    			isRecommed = true ;
    			break ;
    		}
    	}
    	if(!isRecommed){
    		for(int i = 0 , length= readingHistoryTags.size(); i < length ; i++){
    			if(tagName.contains(readingHistoryTags.get(i))){
        			isRecommed = true ;
    				break ;
    			}
    		}
    	}
    	return isRecommed ;
    }

	private void getUserRecommendTag(final LinearLayout recommedLl){
		// An empty uid or "0" is treated as not logged in and gets the unfiltered list.
		String uid = SlateDataHelper.getUid(mContext) ;
		if(TextUtils.isEmpty(uid) || "0".equals(uid)){//未登陆
			getPersonalizedRecommedArticles(recommedLl, false) ;
		}else{//已经登陆
				// When both cached tag lists are empty, the user's tags are fetched and stored on
				// SlateApplication before the filtered request. Otherwise the cached lists are
				// reused.
				if(SlateApplication.followingTags.isEmpty() && SlateApplication.readingHistoryTags.isEmpty()){
					OperateController.getInstance(mContext).getUserRecommendTag(new FetchEntryListener() {
						@Override
						public void setData(Entry entity) {
							// Only a UserRecommendEntry leads on to the article request. Any other
							// response leaves the row as it was.
							if(entity != null && entity instanceof UserRecommendEntry){
								UserRecommendEntry userRecommendEntry = (UserRecommendEntry)entity ;
								SlateApplication.updateUserRecommend(userRecommendEntry.reading_history_tags,userRecommendEntry.following_tags) ;
								getPersonalizedRecommedArticles(recommedLl, true) ;
							}
						}
					});
				}else{
					getPersonalizedRecommedArticles(recommedLl, true) ;
			   }
		}
	}
	/**
	 * 获取个性化推荐文章
	 *
	 * @param recommedLl
	 * @param shouldFilter
	 */
	private void getPersonalizedRecommedArticles(final LinearLayout recommedLl,final boolean shouldFilter) {
		// Requests the personalized articles HTTP-first. shouldFilter decides whether the user's
		// tags reorder and trim the result.
		OperateController.getInstance(mContext).getPersonalizedRecommendArticles(mContext,null,
                SlateBaseOperate.FetchApiType.USE_HTTP_FIRST,new FetchEntryListener() {

					@Override
					public void setData(Entry entity) {
						if (entity instanceof TagArticleList) {//订制文章列表
							// The container is cleared only when a TagArticleList arrives. An
							// empty list then leaves it empty, without the "more" tile.
							recommedLl.removeAllViews();
							List<ArticleItem> items = ((TagArticleList) entity)
									.getArticleList();
							if (items == null || items.size() <= 0) {
								// 没有文章
								return;
							}
							int totalCount = items.size() ;
							// Without filtering, the first min(3, n) articles are shown; for
							// example, 2 articles show both.
							int minCount = Math.min(3, totalCount) ;
							if(!shouldFilter){
								refresPersonalizedRecommed(recommedLl, items.subList(0, minCount));
							}else{
								List<ArticleItem> personalizedRecommedArticles = new ArrayList<ArticleItem>();
								for(int i = 0  ; i < totalCount ; i++ ){
									ArticleItem articleItem = items.get(i) ;
									String tagName = articleItem.getTagName() ;
									boolean isRecommedArticle = isRecommendArticle(tagName) ;
									if(isRecommedArticle){
										personalizedRecommedArticles.add(articleItem);
									}
								}
								// Fewer than 3 matches are topped up with non-matching articles in
								// list order until 3 are reached. For example, 10 articles with 1
								// match end with that match and the first 2 non-matches. With
								// fewer than 3 articles in total, the list stays shorter.
								if(personalizedRecommedArticles.size() < 3){
									for(int i = 0  ; i < totalCount ; i++ ){
										ArticleItem articleItem = items.get(i) ;
										String tagName = articleItem.getTagName() ;
										boolean isRecommedArticle = isRecommendArticle(tagName) ;
										if(!isRecommedArticle){
											personalizedRecommedArticles.add(articleItem);
										}
										if(personalizedRecommedArticles.size() >= 3){
											break ;
										}
									}
								}else{
									// Three or more matches are capped at 15; for example, 20
									// matches show only the first 15.
									int total = Math.min(personalizedRecommedArticles.size(), 15) ;
									personalizedRecommedArticles = personalizedRecommedArticles.subList(0, total) ;
								}
								refresPersonalizedRecommed(recommedLl, personalizedRecommedArticles);
							}
							
						} 
					}
				});
	}
	private void refresPersonalizedRecommed(final LinearLayout recommedLl, List<ArticleItem> articles) {
		// Each article becomes a tile, followed by a "more" tile. Nothing is added for an empty
		// list.
		if (articles.size() > 0) {
			for (int i = 0; i < articles.size(); i++) {
				ArticleItem articleItem = articles.get(i);
				ViewGroup articleItemView = (ViewGroup) mLayoutInflater.inflate(R.layout.recommend_personalize_item,
						recommedLl,
                        false);
				refresPersonalizedRecommedItem(articleItemView, articleItem);
				recommedLl.addView(articleItemView);
			}
			ViewGroup recommendCorItmeMore = (ViewGroup) mLayoutInflater.inflate(R.layout.recommend_personalize_item_more,
					recommedLl,
                    false);
			recommendCorItmeMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without login info, the custom-page screen is started for result 204, and
					// only when the context is a CommonMainActivity; otherwise the tap does
					// nothing. A logged-in user goes to the configuration page.
					if(SlateDataHelper.getUserLoginInfo(mContext) == null){
						Intent intent = new Intent(mContext , CustomPageActivity.class);
						LogHelper.logMyNewsClick(mContext);
						if (mContext instanceof CommonMainActivity) {
							((CommonMainActivity) mContext)
							.startActivityForResult(intent,
                                    204);
						}

					}else{
						Intent intent = new Intent(mContext , ConfigCustomPageActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
			// The "more" tile is 148/375 of the screen width and width / 1.121 high; on 1080 px
			// that is 426 by 380 px, matching the article tiles.
			int itemMoreWidth = (int) (SlateApplication.width * 148.0f / 375.0f);
			int itemMoreHeight = (int) (itemMoreWidth / 1.121f);
			recommedLl.addView(recommendCorItmeMore, new ViewGroup.LayoutParams(itemMoreWidth,itemMoreHeight)) ;
		} 
	}

	/**
	 * 刷新Tab文章
	 *
	 * @param greenSubSrticleItem
	 * @param articleItem
	 */
	private void refresPersonalizedRecommedItem(ViewGroup greenSubSrticleItem,
			final ArticleItem articleItem) {
		LinearLayout root = (LinearLayout) greenSubSrticleItem
				.findViewById(R.id.style5_root);
		TextView title = (TextView) greenSubSrticleItem
				.findViewById(R.id.style5_title);
		ImageView articleIm = (ImageView) greenSubSrticleItem.findViewById(R.id.style5_image);

		// Tiles are resized only when the image view and its params exist. The width is 148/375 of
		// the screen, the image height is width / 1.776 and the root height is width / 1.121; on
		// 1080 px that gives 426 wide, a 239 px image and a 380 px root.
		if (articleIm != null && articleIm.getLayoutParams() != null) {
			int itemMoreWidth = (int) (SlateApplication.width * 148.0f / 375.0f);
			int realHeight = (int) (itemMoreWidth / 1.776f);
			int realRootHeight = (int) (itemMoreWidth / 1.121f);
			ViewGroup.LayoutParams params = root.getLayoutParams();
			if (params != null) {
				params.width = itemMoreWidth;
				params.height = realRootHeight;
				root.setLayoutParams(params);
			}
			params = articleIm.getLayoutParams();
			if (params != null) {
				params.width = itemMoreWidth;
				params.height = realHeight;
				articleIm.setLayoutParams(params);
			}
		}


		ImageLoader.getInstance().displayImage(
				AdvUtils.getImageUrl1(articleItem), articleIm,
				SystemUtil.getImageOption());
		title.setText(articleItem.getTitle());
		greenSubSrticleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArticleDetail(articleItem);
				LogHelper.logIndexMarkertArtcileRecommendClick(mContext);
			}
		});
		// The show event is logged once per tile built, on every bind.
		LogHelper.logIndexMarkertArtcileRecommendShow(mContext);
	}

	/**
	 * 获取推荐Icon
	 * @param orderIndex
	 * @return
	 */
	private int getRecommendIcon(int orderIndex){
		// Indexes 0 to 9 map to the ten rank icons. Any other index yields 0, which is cached too.
		if(recommendMap.containsKey(orderIndex)){
			return recommendMap.get(orderIndex) ;
		}else{
			int resId = 0 ;
			if(orderIndex == 0){
				resId = R.drawable.recommed_index_icon1 ;
			}else if(orderIndex == 1){
				resId = R.drawable.recommed_index_icon2 ;
			}else if(orderIndex == 2){
				resId = R.drawable.recommed_index_icon3 ;
			}else if(orderIndex == 3){
				resId = R.drawable.recommed_index_icon4 ;
			}else if(orderIndex == 4){
				resId = R.drawable.recommed_index_icon5 ;
			}else if(orderIndex == 5){
				resId = R.drawable.recommed_index_icon6 ;
			}else if(orderIndex == 6){
				resId = R.drawable.recommed_index_icon7 ;
			}else if(orderIndex == 7){
				resId = R.drawable.recommed_index_icon8 ;
			}else if(orderIndex == 8){
				resId = R.drawable.recommed_index_icon9 ;
			}else if(orderIndex == 9){
				resId = R.drawable.recommed_index_icon10 ;
			}
			recommendMap.put(orderIndex, resId) ;
			return resId;
		}
	}
}
