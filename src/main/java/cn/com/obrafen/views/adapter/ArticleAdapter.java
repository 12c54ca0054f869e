/*
 * Keeps the adapter's own copy of the article list and one selected position, and builds each row
 * from the row template through ArticleCellView. setData and setSelectedPosition change that state
 * and then call notifyDataSetChanged, so the list redraws. getView binds the row's article and
 * passes this adapter along with it. It attaches the current long-press listener on every bind, so
 * a listener set later takes effect at the next redraw.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.index.list.ArticleCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表(如收藏列表)的 adapter：每行由模板 rowTemplate 生成，数据由 FavoriteArticleView 绑定。
 * 选中行(最近打开的文章)的标题用模板的 select_color。
 */
public class ArticleAdapter extends BaseAdapter {
    private final Context context;
    private final String rowTemplate;
    /**
     * Owned by the adapter: setData copies the caller's elements in, so later edits to the
     * caller's list show only after another setData.
     */
    private final List<ArticleItem> items = new ArrayList<ArticleItem>();
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private OnArticleLongClickListener longClickListener;

    /** Long press on a row, e.g. to remove a favourite. */
    public interface OnArticleLongClickListener {
        void onArticleLongClick(ArticleItem item);
    }

    public ArticleAdapter(Context context, String rowTemplate) {
        this.context = context;
        this.rowTemplate = rowTemplate;
    }

    /**
     * Replaces every row; null gives an empty list. A selection past the new end is reset:
     * selected 5 with 3 new items becomes -1. Selected 1 stays 1 and now marks whichever article
     * sits at index 1.
     */
    public void setData(List<ArticleItem> articles) {
        items.clear();
        if (articles != null) {
            items.addAll(articles);
        }
        if (selectedPosition >= items.size()) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public void setOnArticleLongClickListener(OnArticleLongClickListener listener) {
        longClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ArticleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot rather than an article and changes
        // meaning after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleCellView cell = ArticleCellView.obtain(context, convertView, rowTemplate, "");
        final ArticleItem item = items.get(position);
        cell.bindArticle(item, position, this);
        View row = cell.getRootView();
        // Setting null when there is no listener clears a handler left on a recycled row view.
        // Returning true marks the long press as consumed, so it is not also handled as a click.
        row.setOnLongClickListener(longClickListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onArticleLongClick(item);
                return true;
            }
        });
        return row;
    }
}
