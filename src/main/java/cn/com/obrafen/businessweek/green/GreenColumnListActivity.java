/*
 * Shows the articles of one column as a list that can be refreshed and extended page by page.
 * onCreate reads the column's ArticleItem from the intent, wires the views, then fetches the first
 * page. A refresh refetches from the start, and load-more fetches the page after the last shown
 * item. Every request goes through loadArticles, which fills the articles list, hands it to
 * ColumnArticleAdapter and stores the last item's offset for the next request. Tapping a row opens
 * either a link or PushArticleActivity, and the logo is hidden for members whose read levels
 * contain 9.
 */
package cn.com.obrafen.businessweek.green;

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
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableListView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目文章列表
 *
 */
public class GreenColumnListActivity extends BaseActivity {
    /**
     * The column descriptor taken from the intent. Its cat name titles the screen and its cat id
     * selects the articles, so it must be set before initViews and loadArticles run.
     */
    ArticleItem article;

    TextView catNameView;

    ImageView backView;

    PullableListView listView;

    /**
     * Receives the articles list itself, so the adapter and this activity work on the same list
     * object.
     */
    private ColumnArticleAdapter adapter;
    private LayoutInflater inflater;

    /**
     * 刷新控件
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * 文章列表信息
     */
    List<ArticleItem> articles = new ArrayList<ArticleItem>();

    /**
     * 当前页偏移量
     */
    private String offset = "";

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout
                .setOnRefreshListener(new cn.com.obrafen.widget.newrefresh.PullToRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // Clearing the offset makes the next request start from the first page;
                        // next=false then replaces the list instead of appending to it.
                        offset = "";
                        loadArticles(false, false);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        loadArticles(true, false);
                    }
                });

        catNameView = ((TextView) findViewById(R.id.green_cat_name));
        catNameView.setText(article.getCatName());

        backView = (ImageView) findViewById(R.id.green_back_im);
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullableListView) findViewById(R.id.green_column_ll);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ArticleItem item = (ArticleItem) adapter.getItem(position);
                // Type 6 items are opened as links through LinkRouter, using the first entry of
                // their slate link list, so such items need at least one link.
                if (item.getProperty().getType() == 6) { // 类型 6 打开文章链接
                    String targetUrl = item.getSlateLinkList().get(0);
                    LinkRouter.openLink(
                            GreenColumnListActivity.this,
                            targetUrl, true, "", true);
                } else {
                    Intent intent = new Intent(GreenColumnListActivity.this,
                            PushArticleActivity.class);
                    intent.putExtra("key_push_article", item);
                    intent.putExtra("key_push_article_source", "GREEN");
                    startActivity(intent);
                }
            }
        });
        adapter = new ColumnArticleAdapter(this);
        listView.setAdapter(adapter);
        listView.setDisablePullDown(true);

        View logoIm = findViewById(R.id.green_logo);
        if (logoIm != null) {
            logoIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkRouter.openGreenLink(
                            GreenColumnListActivity.this);
                }
            });
            // The VIP flag is recomputed here from the stored read levels and saved in the shared
            // GreenMemberState. It is true only when those levels contain the character 9. VIP
            // users get an INVISIBLE logo, which still takes up its space in the layout.
            String user = UserUtils.getReadLevels(SlateApplication.appContext);
            GreenMemberState.INSTANCE.setVip(user != null
                    && user.contains("9"));
            if (GreenMemberState.INSTANCE.isVip()) {
                logoIm.setVisibility(View.INVISIBLE);
            } else {
                logoIm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * next chooses appending over replacing. init marks the first load from onCreate, which skips
     * refreshFinish because no refresh is in progress. Each request asks for 20 items after the
     * current offset, using the column's cat id as the tag name.
     */
    private void loadArticles(final boolean next, final boolean init) {
        TagInfoList.TagInfo tagInfo = new TagInfoList.TagInfo();
        tagInfo.setTagName(article.getCat_id());
        DataRequester.getInstance(this).fetchColumnArticles(
                tagInfo, offset, "20", null,
                new DataCallback() {
                    @Override
                    public void setData(Entry result) {
                        if (result instanceof TagArticleList) {
                            TagArticleList res = (TagArticleList) result;
                            if (ListUtils.isNotEmpty(res.getArticleList())) {
                                // Example: with 20 items shown and the offset taken from the 20th,
                                // a load-more appends the next page to the same list and closes
                                // the load-more indicator.
                                if (next) {
                                    List<ArticleItem> list = res.getArticleList();
                                    articles.addAll(list);
                                    refreshLayout.loadMoreFinish(0);
                                } else {
                                    articles.clear();
                                    List<ArticleItem> list = res.getArticleList();
                                    articles.addAll(list);
                                    if (!init) {
                                        refreshLayout.refreshFinish(0);
                                    }
                                }
                                adapter.setArticles(articles);
                                // The next request continues from the offset of the last item now
                                // in the list.
                                if (articles.size() > 0) {
                                    offset = articles.get(articles.size() - 1).getOffset();
                                }
                            } else {
                                // An empty page or a result of another type leaves both the list
                                // and the offset unchanged and only closes the load-more
                                // indicator.
                                refreshLayout.loadMoreFinish(0);
                            }
                        } else {
                            refreshLayout.loadMoreFinish(0);
                        }
                    }
                });
    }

    private void readIntentArticle() {
        // Without extras, article stays null and the inflater is not created.
        if (getIntent() != null && getIntent().getExtras() != null) {
            article = (ArticleItem) getIntent().getExtras().getSerializable(
                    "GreenColumnArticle");
            inflater = LayoutInflater.from(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initViews looks up views, and article must be read before
        // initViews and loadArticles use it.
        setContentView(R.layout.green_column_list_layout);
        readIntentArticle();
        initViews();
        loadArticles(false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.initTracker(this);
    }

    @Override
    public void onErrorClick() {

    }

    @Override
    public String getPageName() {
        return "GreenColumnListActivity";
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
