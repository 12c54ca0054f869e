/*
 * Lists the articles of one column, which is described by the ArticleItem passed in the intent
 * extra "GreenColumnArticle". onCreate sets the layout, reads that extra, builds the views, and
 * then runs a first load. The view setup needs the column article for the title and the category
 * id. loadArticles requests 20 articles at a time starting from `offset`. Pull-to-refresh clears
 * the offset, and each non-empty result moves it to the last loaded article's offset so load-more
 * continues from there. Results collect in `articles`, which the adapter displays. Tapping a row
 * opens either a routed link or the article page.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableListView;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

public class PursuitsColumnListActivity extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private PursuitsColumnAdapter adapter;

    /**
     * Set only by initData from the intent extras. If the intent has no extras it stays null, so
     * initViews and loadArticles need the extra to be present.
     */
    ArticleItem columnArticle;
    /**
     * The adapter holds this same list after setArticles. A refresh clears it and refills it, and
     * load-more appends to it.
     */
    List<ArticleItem> articles = new ArrayList<>();
    ImageView backButton;
    ImageView secondImageView;
    TextView titleView;
    private LayoutInflater inflater;

    /**
     * Paging cursor. An empty value requests from the start; after each non-empty page it holds
     * the offset of the last article in the list.
     */
    private String offset = "";

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    private void initViews() {

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                offset = "";
                loadArticles(false, false);
            }

            // Appends the page after the current offset.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                loadArticles(true, false);
            }
        });

        titleView = findViewById(R.id.green_title);
        titleView.setText(columnArticle.getCatName());

        backButton = findViewById(R.id.green_back_im);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = findViewById(R.id.green_column_ll);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                ArticleItem item = (ArticleItem) adapter.getItem(position);
                // Type 6 items open the first entry of their slate link list through LinkRouter,
                // so such items need at least one link. Every other item opens PushArticleActivity
                // with the item and the source tag "GREEN".
                if (item.getProperty().getType() == 6) {
                    String appid = (String) item.getSlateLinkList().get(0);
                    LinkRouter.openLink(PursuitsColumnListActivity.this, appid, true, "", true);
                } else {
                    Intent i = new Intent(PursuitsColumnListActivity.this, PushArticleActivity.class);
                    i.putExtra("key_push_article", item);
                    i.putExtra("key_push_article_source", "GREEN");
                    startActivity(i);
                }

            }
        });

        adapter = new PursuitsColumnAdapter(this);
        // The adapter uses the category id to choose its row style.
        adapter.setCatId(columnArticle.getCat_id());
        listView.setAdapter(adapter);

        listView.setDisablePullDown(true);
    }

    /**
     * isLoadMore appends the page, and otherwise the list is replaced. isInitialLoad marks the
     * onCreate load, where no pull gesture is running and refreshFinish is skipped.
     */
    private void loadArticles(final boolean isLoadMore, final boolean isInitialLoad) {
        TagInfoList.TagInfo info = new TagInfoList.TagInfo();
        info.setTagName(columnArticle.getCat_id());
        DataRequester.getInstance(this).fetchColumnArticles(info, offset, "20", null, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry instanceof TagArticleList) {
                    TagArticleList tag = (TagArticleList) entry;
                    if (ListUtils.isNotEmpty(tag.getArticleList())) {
                        if (isLoadMore) {
                            List<ArticleItem> news = tag.getArticleList();
                            articles.addAll(news);
                            refreshLayout.loadMoreFinish(0);
                        } else {
                            articles.clear();
                            List<ArticleItem> news = tag.getArticleList();
                            articles.addAll(news);
                            // The initial load from onCreate has no refresh indicator to finish.
                            if (!isInitialLoad) {
                                refreshLayout.refreshFinish(0);
                            }
                        }

                        adapter.setArticles(articles);

                        // For example, after a first page of 20 articles the offset becomes the
                        // 20th article's offset, so the next load-more asks for the page that
                        // follows it.
                        if (articles.size() > 0) {
                            offset = articles.get(articles.size() - 1).getOffset();
                        }
                    } else {

                        // An empty page or a response that is not a TagArticleList leaves the list
                        // and offset unchanged and only calls loadMoreFinish.
                        refreshLayout.loadMoreFinish(0);
                    }
                } else {
                    refreshLayout.loadMoreFinish(0);
                }

            }
        });
    }

    private void initData() {
        // Returning early leaves columnArticle and inflater null.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        columnArticle = (ArticleItem) getIntent().getExtras().getSerializable("GreenColumnArticle");
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up views, and initData must run
        // before initViews uses columnArticle.
        setContentView(R.layout.pursuits_column_list_layout);
        initData();
        initViews();
        loadArticles(false, true);
    }

    @Override
    public String getPageName() {
        return "CityLabColumnListActivity";
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.initTracker(this);
    }
}
