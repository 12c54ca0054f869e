/*
 * Shows articles as grid rows, several per row, with every row built from one cell template.
 * setData2 is replaced so new articles are simply added to items and the list refreshed, without
 * the title-bar and ad handling of the base class.
 */
package cn.com.obrafen.views.index.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obrafen.CommonArticleActivity.ListType;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.drararel.util.ListUtils;

import java.util.List;

public class GridArticleAdapter extends ArticleListAdapter {

    private String cellTemplate = "";

    public GridArticleAdapter(Context context, PageConfig template,
                              ListType articleType) {
        super(context, template);
        this.articleType = articleType;
        // Takes the first entry the map gives, so its order decides the template; the default is
        // used when the map is empty or that template is empty.
        for (int key : template.getList().getMap().keySet()) {
            cellTemplate = template.getList().getMap().get(key);
            break;
        }
        if (TextUtils.isEmpty(cellTemplate)) {
            cellTemplate = template.getList().getDefaultData();
        }
    }

    @Override
    public int getCount() {
        // Rows are the item count divided by the per-row count, rounded up: 7 items at 3 per row
        // gives (7 + 2) / 3 = 3 rows.
        return ListUtils.isNotEmpty(items) ? (items.size()
                + template.getList().getOneLineCount() - 1)
                / template.getList().getOneLineCount() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Records whether this row's view is new, for code that asks through isNewView.
        newView = (convertView == null);
        ArticleCellView cellView = ArticleCellView.obtain(context, convertView,
                cellTemplate, template.getHost());
        cellView.bindList(items, position, template.getList().getOneLineCount(), this, articleType);
        return cellView.getRootView();
    }

    @Override
    public void setData2(List<ArticleItem> list, String fromTag, String templateName) {
        // Appends only; tag and template name are ignored, and nothing is cleared first.
        items.addAll(list);
        notifyDataSetChanged();
    }

}
