/*
 * Lists the articles of one column, described by an ArticleItem passed in the intent extra
 * "GreenColumnArticle". The column's top picture is shown, and articles are paged in from
 * DataRequester in batches of 20, using the offset of the last loaded article as a cursor.
 * onCreate must run in order: readIntentArticle sets articleItem, which initViews reads, and
 * initViews creates refreshLayout and the adapter, which the loadArticles callback uses. Pull-down
 * is disabled, so after the first load only load-more grows the list. Tapping a row either opens a
 * link or opens the article screen.
 */
package cn.com.obrafen.businessweek.citylab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableListView;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.model.Entry;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CityLabColumnListActivity extends BaseActivity {

	ArticleItem articleItem;
	TextView titleView;
	ImageView backImage;
	ImageView topImage;
	private LayoutInflater inflater;
	private PullableListView listView;
	private CityLabArticleAdapter adapter;
	private PullToRefreshLayout refreshLayout;

	private void initViews() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadArticles(true, false);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Clearing the cursor makes the next request start from the first page, and the
				// result replaces the list.
				offset = "";
				loadArticles(false, false);
			}
		});
		topImage = (ImageView) findViewById(R.id.green_column_title_bar_im);
		// This needs articleItem to have been read from the intent; it stays null when the intent
		// carries no extras.
		String url = articleItem.getTop_pic();
		if (TextUtils.isEmpty(url)) {
			topImage.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(url, topImage, DeviceInfo.createDisplayOptions());
		}
		titleView = (TextView) findViewById(R.id.green_title);
		backImage = (ImageView) findViewById(R.id.green_back_im);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullableListView) findViewById(R.id.green_column_ll);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArticleItem item = (ArticleItem) adapter.getItem(position);
				// Items of type 6 open the first entry of their slate link list through
				// LinkRouter. All other items open PushArticleActivity with the source set to
				// GREEN.
				if (item.getProperty().getType() == 6) {
					String link = (String) item.getSlateLinkList().get(0);
					LinkRouter.openLink(CityLabColumnListActivity.this, link, true, "", true);
				} else {
					Intent intent = new Intent(CityLabColumnListActivity.this, PushArticleActivity.class);
					intent.putExtra("key_push_article", item);
					intent.putExtra("key_push_article_source", "GREEN");
					startActivity(intent);
				}
			}
		});
		adapter = new CityLabArticleAdapter(this);
		listView.setAdapter(adapter);
		// Disabling pull-down means the user cannot start onRefresh by pulling.
		listView.setDisablePullDown(true);
	}

	/**
	 * Collects every page loaded so far. The adapter holds this same list object.
	 */
	List<ArticleItem> articles = new ArrayList<ArticleItem>();

	/**
	 * When isPush is true the page is appended (load-more); otherwise it replaces the list. isLoad
	 * marks the first load from onCreate, which skips refreshFinish because no refresh gesture is
	 * running.
	 */
	private void loadArticles(final boolean isPush, final boolean isLoad) {
		TagInfoList.TagInfo tm = new TagInfoList.TagInfo();
		// The column's cat id is sent as the tag name.
		tm.setTagName(articleItem.getCat_id());

		// The offset is the empty string for the first page, and "20" is the page size.
		DataRequester.getInstance(this).fetchColumnArticles(tm, offset, "20", null,
				new cn.com.obrafen.listener.DataCallback() {
					@Override
					public void setData(Entry t) {
						if (t instanceof TagArticleList) {

							TagArticleList port = (TagArticleList) t;
							if (ListUtils.isNotEmpty(port.getArticleList())) {
								if (isPush) {
									List<ArticleItem> items = port.getArticleList();
									articles.addAll(items);
									refreshLayout.loadMoreFinish(0);
								} else {
									articles.clear();
									List<ArticleItem> items = port.getArticleList();
									articles.addAll(items);
									if (!isLoad) {
										refreshLayout.refreshFinish(0);
									}
								}
								adapter.setItems(articles);

								// The next load-more continues after the last article. For
								// example, after two pages of 20 the cursor is the offset of
								// articles.get(39).
								if (articles.size() > 0) {
									offset = articles.get(articles.size() - 1).getOffset();
								}

							} else {
								// An empty page, or a result that is not a TagArticleList, only
								// ends the load-more indicator; the list and the cursor stay as
								// they were.
								refreshLayout.loadMoreFinish(0);
							}
						} else {
							refreshLayout.loadMoreFinish(0);
						}
					}
				});
	}

	/**
	 * This paging cursor is shared by the refresh, load-more and initial loads.
	 */
	private String offset = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylab_column_list_layout);
		readIntentArticle();
		initViews();
		loadArticles(false, true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.initTracker(this);
	}

	private void readIntentArticle() {
		// Returning early leaves articleItem null.
		if (getIntent() == null) {
			return;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		articleItem = (ArticleItem) bundle.getSerializable("GreenColumnArticle");
		inflater = LayoutInflater.from(this);

	}


	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getPageName() {
		return "CityLabColumnListActivity";
	}

	@Override
	public void onErrorClick() {
	}
}
