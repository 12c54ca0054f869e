/*
 * Lists the articles of one shop section whose id comes in the intent. Loading is two steps
 * chained through callbacks. First, fetchCategories returns the shop index, and the section with
 * the matching id supplies the title and a tag id. Then fetchTagArticleList fills two parallel
 * lists, articles and titles, and the adapter shows the titles. A tap looks up the article at the
 * same position and opens it in the app's article page. The loading indicator is switched on once,
 * and every path that ends the chain switches it off again.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.request.DataRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * All articles of one shop section (extra "ShangchengList_senid", the section id; extra
 * "ShangchengList_type", its cmsShowStyle). The section is looked up in the shop index, then its
 * tag's articles are listed; a tap opens the article.
 */
public class ShangchengListActivity extends SlateBaseActivity {
    /**
     * Kept in step with titles: index i here is the article whose title is at index i there, which
     * lets a list position map back to an article.
     */
    private final List<ArticleItem> articles = new ArrayList<ArticleItem>();
    private final List<String> titles = new ArrayList<String>();
    /**
     * Backed directly by the titles list, so refilling titles and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private DataRequester dataManager;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return ShangchengListActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangcheng_list);
        titleView = (TextView) findViewById(R.id.shang_list_title);
        ListView listView = (ListView) findViewById(R.id.shang_list_view);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes articles directly, which relies on both lists being filled
                // together and on no header rows being added here.
                openArticle(articles.get(position));
            }
        });
        findViewById(R.id.shang_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataManager = DataRequester.getInstance(this);
        // A missing extra gives null, which loadSection ignores, leaving the list empty and the
        // title unset.
        loadSection(getIntent().getStringExtra("ShangchengList_senid"));
    }

    private void loadSection(final String sectionId) {
        // This returns before showLoading(true), so no spinner is left on when there is no id.
        if (TextUtils.isEmpty(sectionId)) {
            return;
        }
        showLoading(true);
        dataManager.fetchCategories(new DataCallback() {
            @Override
            public void setData(Entry result) {
                // A reply of another type, or one with no data, ends the load with nothing shown.
                if (!(result instanceof ShangchengIndex) || ((ShangchengIndex) result).getDatas() == null) {
                    showLoading(false);
                    return;
                }
                for (ShangchengIndex.ShangchengIndexItem item : ((ShangchengIndex) result).getDatas()) {
                    // Calling equals on sectionId means an item with a null id cannot throw. The
                    // first match wins, and the return leaves the spinner to loadArticles, which
                    // turns it off.
                    if (sectionId.equals(item.getId())) {
                        titleView.setText(item.getName());
                        loadArticles(item.getCmsTagId());
                        return;
                    }
                }
                // No section has this id.
                showLoading(false);
            }
        });
    }

    private void loadArticles(String tagId) {
        dataManager.fetchTagArticleList(tagId, new DataCallback() {
            @Override
            public void setData(Entry result) {
                // Turned off first, so the spinner ends on every reply, including one of the wrong
                // type.
                showLoading(false);
                if (!(result instanceof TagArticleList)) {
                    return;
                }
                // Both lists are cleared together before refilling, which keeps their indexes
                // aligned.
                articles.clear();
                titles.clear();
                // Each item of the reply is a group whose sub-articles are flattened in order. For
                // example, groups holding 2 and 3 articles give 5 rows.
                for (ArticleItem tagItem : ((TagArticleList) result).getArticleList()) {
                    for (ArticleItem article : tagItem.getSubArticleList()) {
                        articles.add(article);
                        titles.add(article.getTitle());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openArticle(ArticleItem article) {
        Intent intent = new Intent(this, CommonApplication.articleActivityClass);
        intent.putExtra("is_need_share", false);
        // Sharing is switched off, and the article is identified by its id, passed as a String,
        // and by its level.
        intent.putExtra("key_push_article_id", article.getArticleId() + "");
        intent.putExtra("key_push_article_level", article.getProperty().getLevel());
        startActivity(intent);
    }
}
