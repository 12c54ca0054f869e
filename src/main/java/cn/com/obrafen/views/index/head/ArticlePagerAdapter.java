/*
 * Builds the pages of a looping head pager of articles, each page parsed from the head-item layout
 * text in the page config and bound to one article. When a page becomes the primary one, the
 * adapter keeps that page parser's map of named views, so callers can reach child views of the
 * page on screen, such as a video player. instantiateItem wraps the raw pager position onto the
 * item list with a modulo, so positions past the end of the list map back into it.
 */
package cn.com.obrafen.views.index.head;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obrafen.CommonArticleActivity.ListType;
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ConfigHelper;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.config.PageConfig;

import java.util.HashMap;
import java.util.List;

public class ArticlePagerAdapter extends BasePagerAdapter<ArticleItem> {

    /**
     * Starts at -1 so the first setPrimaryItem call for any real position (0 or above) is handled.
     */
    private int lastPosition = -1;
    private PageConfig template;
    private ListType articleType;

    public ArticlePagerAdapter(Context context, List<ArticleItem> data,
                               PageConfig template, ListType articleType) {
        super(context, data);
        this.context = context;
        this.template = template;
        this.articleType = articleType;
    }

    /**
     * Named views of the current primary page; stays null until a page whose view is tagged with a
     * parser becomes primary.
     */
    private HashMap<String, View> viewsByKey;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, int realPosition, Object o) {
        // The pager calls setPrimaryItem again for a page that is already primary, so repeats are
        // skipped and the map is not fetched again.
        if (lastPosition == position) {
            return;
        }
        lastPosition = position;
        if (o instanceof View) {
            View current = (View) o;
            if (current.getTag(R.id.focus_article) instanceof LayoutXmlParser) {
                viewsByKey = ((LayoutXmlParser) (current.getTag(R.id.focus_article)))
                        .getViewMap();
            }
        }
    }

    public View createItemView(ArticleItem article, int position) {
        // Without a template an empty placeholder view is returned, so the pager still gets a
        // page.
        if (template == null) {
            return new View(context);
        }
        LayoutXmlParser pageView = new LayoutXmlParser(context, null);
        View view = pageView.parseLayout(
                template.getHeadItem().getText(), null, template.getHost());
        pageView.setFocusData(article, position, articleType);
        // The parser is stored on the view so setPrimaryItem can read the page's view map back
        // from it.
        view.setTag(R.id.focus_article, pageView);
        return view;
    }

    @Override
    public View createView(ArticleItem article) {
        // indexOf gives the first matching index, or -1 when the article is not in the list.
        return createItemView(article, items.indexOf(article));
    }

    public HashMap<String, View> getViewsByKey() {
        return viewsByKey;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (AppConfig.getAppType() == 20) {
            ConfigHelper.init(context);
        }
        // Example: with 3 items, raw position 7 gives 7 % 3 = 1, so the second item is shown.
        int p = position % items.size();
        View view = createItemView(items.get(p), p);
        container.addView(view);
        return view;
    }

}
