/*
 * Lists the articles in one issue's date range, with pull-down refresh and pull-up paging. The
 * issue arrives as the "issue_taginfo" extra, and its start and end times drive both the title and
 * every request. loadArticles(false) replaces the list and loadArticles(true) appends to it. Each
 * reply updates the shared articles list and the offset cursor, then posts a message so the
 * handler closes the matching refresh or load-more gesture. Tapping a row opens the article screen
 * class held by CommonApplication.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableListView;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IssueListDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TagInfoList.TagInfo tagInfo;
	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	private IssueArticleAdapter adapter;
	private List<ArticleItem> articles = new ArrayList<>();
	/**
	 * Paging cursor: the offset of the last loaded article, sent with the next request; empty asks
	 * for the first page.
	 */
	private String offset = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 follows a replace, 1 an append that added rows, and 2 an append that returned
			// nothing, so only the load-more indicator is closed.
			switch (msg.what) {
			case 0:// 下拉刷新
				adapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(0);
				break;
			case 1:// 上拉刷新
				adapter.notifyDataSetChanged();
				refreshLayout.loadMoreFinish(0);
				break;
			case 2:// 上拉刷新
				refreshLayout.loadMoreFinish(0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_listd);

		// initViews and every request read this extra without a null check.
		tagInfo = (TagInfoList.TagInfo) getIntent().getSerializableExtra("issue_taginfo");
		initViews();
		loadArticles(false);
	}

	private void initViews() {
		findViewById(R.id.issue1_back).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.issue1_title);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Clearing the cursor makes the next request fetch the first page, which the false
				// branch then uses to replace the list.
				offset = "";
				loadArticles(false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Continues from the current offset and appends the page.
				loadArticles(true);
			}
		});
		listView = (PullableListView) findViewById(R.id.issue1_listview);
		adapter = new IssueArticleAdapter(this, articles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the articles list directly.
				ArticleItem item = articles.get(position);
				Intent intent = new Intent(IssueListDetailActivity.this, CommonApplication.articleActivityClass);
				intent.putExtra("key_push_article_id", item.getArticleId() + "");
				intent.putExtra("key_push_article_level", item.getProperty().getLevel());
				startActivity(intent);
			}
		});
		// Issue times are in seconds and are scaled to milliseconds; the title reads "yyyy.MM.dd -
		// yyyy.MM.dd".
		String date = DateUtil.format2(tagInfo.getIssueProperty().getStartTime() * 1000L, "yyyy.MM.dd") + " - " + DateUtil
				.format2(tagInfo.getIssueProperty().getEndTime() * 1000L, "yyyy.MM.dd");
		titleText.setText(date);
	}

	/**
	 * Short weekday name for a millisecond time in the default locale and time zone, for example
	 * "Mon" in an English locale.
	 */
	public static String formatWeekday(long time) {
		Date date = new Date(time);
		return new SimpleDateFormat("E").format(date);
	}

	/**
	 * refresh true appends the next page (load more); false replaces the whole list.
	 */
	private void loadArticles(final boolean refresh) {
		showLoading(true);
		DataRequester.getInstance(IssueListDetailActivity.this)
				.fetchArticlesByTime("", tagInfo.getIssueProperty().getStartTime(), tagInfo.getIssueProperty().getEndTime
						(), offset, UserUtils.getUid
						(this), "0", new DataCallback() {
					@Override
					public void setData(Entry entry) {
						// Hides the loading view on every reply. A reply that is not a
						// TagArticleList changes nothing else.
						showLoading(false);
						if (entry instanceof TagArticleList) {
							TagArticleList tagArticleList = (TagArticleList) entry;
							if (refresh) {
								if (tagArticleList.getArticleList().size() == 0) {
									handler.sendEmptyMessage(2);
								} else {
									articles.addAll(tagArticleList.getArticleList());
									handler.sendEmptyMessage(1);
								}
							} else {

								articles.clear();
								articles.addAll(tagArticleList.getArticleList());
								handler.sendEmptyMessage(0);
							}
							// The cursor moves to the last row whether the page was appended or
							// replaced. An empty result leaves it unchanged.
							if (articles.size() > 0) {
								offset = articles.get(articles.size() - 1).getOffset();
							}
						}
					}
				});
	}

	@Override
	public String getPageName() {
		return IssueListDetailActivity.class.getName();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.issue1_back) {
			finish();
		}
	}

	@Override
	public void onErrorClick() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Reads rows straight from the list it is given, here the activity's articles. getCount and
	 * getItem therefore follow that list, not ArrayAdapter's own storage, which is never filled
	 * here.
	 */
	public class IssueArticleAdapter extends ArrayAdapter<ArticleItem> {

		private Context context;
		private List<ArticleItem> items;

		public IssueArticleAdapter(Context context, List<ArticleItem> items) {
			super(context, 0);
			this.context = context;
			this.items = items;
		}

		@Override
		public ArticleItem getItem(int position) {

			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleItem item = items.get(position);
			// Inflates a fresh row on every call; convertView is not reused.
			View view = LayoutInflater.from
					(context).inflate(R.layout.item_issue_dview, null);
			ImageView itemImageView = (ImageView) view.findViewById(R.id.issue_item_img);
			TextView titleTextView = (TextView) view.findViewById(R.id.issue_item_title);
			TextView dateTextView1 = (TextView) view.findViewById(R.id.issue_item_date1);
			TextView dateTextView2 = (TextView) view.findViewById(R.id.issue_item_date2);
			TextView dateTextView3 = (TextView) view.findViewById(R.id.issue_item_date3);
			// Shows the placeholder first, so a row without a usable first thumbnail still gets an
			// image.
			ImageHelper.loadImage(itemImageView, "placeholder");
			if (ListUtils.isNotEmpty(item.getThumbList()) && !TextUtils.isEmpty(item.getThumbList().get(0).getUrl())) {
				ImageHelper.loadImage(itemImageView, item.getThumbList().get(0).getUrl());
			}
			titleTextView.setText(item.getTitle());
			// inputtime is in seconds; the row shows the day number, the month followed by "月",
			// and the weekday.
			String dd = DateUtil.format2(item.getInputtime() * 1000L, "dd");
			String month = DateUtil.format2(item.getInputtime() * 1000L, "MM") + "月";
			dateTextView1.setText(dd);
			dateTextView2.setText(month);
			dateTextView3.setText(formatWeekday(item.getInputtime() * 1000L));
			// 当前item 与上一个item 不是同一天
			if (!DateUtil.isSameDay(position > 0 ? getItem(position - 1).getInputtime() : 0L, getItem(position)
					.getInputtime())) {
				dateTextView1.setVisibility(View.VISIBLE);
				dateTextView2.setVisibility(View.VISIBLE);
				dateTextView3.setVisibility(View.VISIBLE);
			} else {
				dateTextView1.setVisibility(View.INVISIBLE);
				dateTextView2.setVisibility(View.INVISIBLE);
				dateTextView3.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

}
