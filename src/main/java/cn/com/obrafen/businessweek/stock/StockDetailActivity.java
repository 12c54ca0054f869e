/*
 * Hosts a three-tab stock screen: overview (StockSummaryView), news (StockNewsView) and stock list
 * (StockListView), stacked in one FrameLayout and switched by visibility. onCreate gets the
 * DataRequester and reads the entry and anchorIndex from the intent. It then builds the views,
 * which ends by fetching the tab configuration. That callback calls updateTabVisibility, which
 * marks disabled panels GONE, hides their tabs and picks a starting tab from anchorIndex. The tab
 * listener then shows one panel and loads its data; the search icon opens StockSearchActivity with
 * the same entry.
 */
package cn.com.obrafen.businessweek.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.MarketIndexTabsEntry;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.ralrinix.widget.StockShareTabBtn;

public class StockDetailActivity extends SlateBaseActivity implements
		View.OnClickListener {
	private FrameLayout contentView;
	private StockSummaryView summaryView;
	private StockNewsView newsView;
	private StockListView stockListView;
	private StockEntry stockEntry;
	private Context context;
	private ImageView backImage;
	private TextView titleView;
	private ImageView searchImage;
	/**
	 * Tab the caller asks to open first: 0 overview, 1 news, 2 list. It is only a preference,
	 * checked against which tabs are enabled.
	 */
	private int anchorIndex = 0;

	protected LayoutInflater layoutInflater;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

	private StockShareTabBtn shareTabBtn;
	private String title;
	private DataRequester dataManager;
	private Intent intent;

	private void readIntent() {
		intent = getIntent();
		if (intent != null) {
			stockEntry = (StockEntry) intent
					.getSerializableExtra("stockEntry");
			// A missing extra yields 0, the overview tab.
			anchorIndex = intent.getIntExtra("anchorIndex", 0);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back_im);
		backImage.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.stock_detail_title);
		if (!TextUtils.isEmpty(stockEntry.bourseName)) {
			titleView.setText(stockEntry.bourseName);
		}

		searchImage = (ImageView) findViewById(R.id.stock_search_im);
		searchImage.setOnClickListener(this);
		// Stays hidden until the list tab is selected in the tab listener.
		searchImage.setVisibility(View.INVISIBLE);

		contentView = (FrameLayout) findViewById(R.id.tab_content_view);
		summaryView = new StockSummaryView(StockDetailActivity.this, stockEntry);
		newsView = new StockNewsView(StockDetailActivity.this, stockEntry);
		stockListView = new StockListView(StockDetailActivity.this, stockEntry);
		// All three panels are added to the same frame at full size, so they overlap and only
		// visibility decides which one shows.
		contentView.addView(summaryView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.addView(newsView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.addView(stockListView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		shareTabBtn = (StockShareTabBtn) findViewById(R.id.sharetabbtn);
		// Kept invisible until updateTabVisibility knows which tabs are enabled.
		shareTabBtn.setVisibility(View.INVISIBLE);
		shareTabBtn
				.setOnTabItemSelectedListener(new StockShareTabBtn.OnTabItemSelectedListener() {
					@Override
					public void onTabItemSelected(int whichButton) {
						// Every enabled panel is hidden first, so exactly one panel is visible
						// after the switch. GONE panels stay GONE.
						if (summaryView.getVisibility() != View.GONE) {
							summaryView.setVisibility(View.INVISIBLE);
						}
						if (newsView.getVisibility() != View.GONE) {
							newsView.setVisibility(View.INVISIBLE);
						}
						if (stockListView.getVisibility() != View.GONE) {
							stockListView.setVisibility(View.INVISIBLE);
						}
						searchImage.setVisibility(View.INVISIBLE);

						ActivityHelper.onStockTabSwitched(StockDetailActivity.this);
						// A selected index whose panel is GONE matches no branch, so after such a
						// selection every panel stays hidden. Each branch reloads its panel on
						// every selection, not only the first time.
						if (0 == whichButton
								&& summaryView.getVisibility() != View.GONE) {
							ActivityHelper.onStockOverviewTabSelected(StockDetailActivity.this);
							summaryView.setVisibility(View.VISIBLE);
							summaryView.loadData();
						} else if (1 == whichButton
								&& newsView.getVisibility() != View.GONE) {
							ActivityHelper.onStockNewsTabSelected(StockDetailActivity.this);
							newsView.setVisibility(View.VISIBLE);
							newsView.loadNews();
						} else if (2 == whichButton
								&& stockListView.getVisibility() != View.GONE) {
							ActivityHelper.onStockListTabSelected(StockDetailActivity.this);
							stockListView.setVisibility(View.VISIBLE);
							searchImage.setVisibility(View.VISIBLE);
							stockListView.resetAndReload();
						}
					}
				});

		// For stocks that are not Hong Kong ones, the first tab shows the stock's name instead of
		// its default text.
		if (!stockEntry.isHKStock) {
			shareTabBtn.getTabText(0).setText(stockEntry.name);
		}
		// Runs last, once the panels and the listener exist, because its callback changes their
		// visibility and selects a tab.
		loadMarketIndex();
	}

	private void loadMarketIndex() {
		dataManager.fetchMarketIndexTabs(new DataCallback() {

			@Override
			public void setData(Entry result) {
				// Defaults of 1 mean that any result other than a MarketIndexTabsEntry leaves all
				// three tabs enabled.
				int overviewVisible = 1;
				int newsVisible = 1;
				int stocksVisible = 1;
				if (result instanceof MarketIndexTabsEntry) {
					MarketIndexTabsEntry tabs = (MarketIndexTabsEntry) result;
					overviewVisible = tabs.overview;
					newsVisible = tabs.news;
					stocksVisible = tabs.stocks;
				}
				updateTabVisibility(overviewVisible, newsVisible, stocksVisible);
			}
		});
	}

	private void updateTabVisibility(int overview, int news, int stocks) {
		// Any nonzero flag enables its tab. For example, overview=2, news=0, stocks=1 shows the
		// overview and list tabs and drops news.
		boolean showOverview = overview != 0;
		boolean showNews = news != 0;
		boolean showStocks = stocks != 0;

		// Everything starts invisible so that only disabled panels end up GONE; the tab listener
		// later treats GONE as disabled and skips it.
		summaryView.setVisibility(View.INVISIBLE);
		newsView.setVisibility(View.INVISIBLE);
		stockListView.setVisibility(View.INVISIBLE);
		searchImage.setVisibility(View.INVISIBLE);

		if (!showOverview) {
			shareTabBtn.hideFirstTab();
			summaryView.setVisibility(View.GONE);
		}
		if (!showNews) {
			shareTabBtn.hideSecondTab();
			newsView.setVisibility(View.GONE);
		}
		if (!showStocks) {
			shareTabBtn.hideThirdTab();
			stockListView.setVisibility(View.GONE);
		}
		// With no tab enabled the bar itself is removed and no tab is selected, so all panels stay
		// hidden.
		if (!showOverview && !showNews && !showStocks) {
			shareTabBtn.setVisibility(View.GONE);
			return;
		}

		shareTabBtn.setVisibility(View.VISIBLE);
		// Called after the hide calls, so it sees the final set of tabs.
		shareTabBtn.updateTabWidths();
		shareTabBtn.setSelectTab(pickDefaultTab(showOverview, showNews,
				showStocks));
	}

	// Prefers the tab requested by anchorIndex, else the first visible one
	private int pickDefaultTab(boolean showOverview, boolean showNews,
			boolean showStocks) {
		// With anchorIndex 1 and news disabled but overview enabled, the anchor checks fail and
		// the fallback returns 0. With anchorIndex 2 and only news enabled, it returns 1.
		if (anchorIndex == 0 && showOverview) {
			return 0;
		}
		if (anchorIndex == 1 && showNews) {
			return 1;
		}
		if (anchorIndex == 2 && showStocks) {
			return 2;
		}
		if (showOverview) {
			return 0;
		}
		if (showNews) {
			return 1;
		}
		if (showStocks) {
			return 2;
		}
		// Reached only when all three flags are false, a case updateTabVisibility returns on
		// before it calls here.
		return 0;
	}

	@Override
	public String getPageName() {
		return this.getClass().getName();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {

		int i = view.getId();
		if (i == R.id.back_im) {
			finish();
			return;
		}
		// The search screen gets the current entry under "stockEntry" and sends it with each of
		// its search requests.
		if (i == R.id.stock_search_im) {
			Intent intent = new Intent(StockDetailActivity.this,
					StockSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("stockEntry", stockEntry);
			intent.putExtras(bundle);
			startActivity(intent);
			ActivityHelper.onStockSearchClicked(this);
		}

	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.stock_tap_view_layout);
		context = this;
		// dataManager must be set before initViews, whose final loadMarketIndex call uses it.
		dataManager = DataRequester.getInstance(this);
		layoutInflater = LayoutInflater.from(context);
		readIntent();
		initViews();
		ActivityHelper.onStockDetailOpened(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
