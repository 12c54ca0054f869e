/*
 * Lists article search results, each row showing a thumbnail, an HTML-rendered title and outline,
 * and a formatted input date. Callers load a fresh result set through replaceItems. getView then
 * binds each ArticleItem into a row reused through ViewHolder.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.view.ViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *搜索结果
 */
public class SearchResultAdapter extends ArrayAdapter<ArticleItem> {
    private Context context;

    public SearchResultAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Discards earlier results before adding the new ones, so the list shows exactly the given
     * items in their given order.
     */
    public void replaceItems(List<ArticleItem> items) {
        clear();
        for (ArticleItem item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(context, convertView,
                R.layout.search_result_item);
        final ImageView img = (ImageView) holder
                .getView(R.id.result_img);
        final TextView title = (TextView) holder
                .getView(R.id.result_title);
        final TextView titleDesc = (TextView) holder
                .getView(R.id.result_title_desc);
        final TextView date = (TextView) holder
                .getView(R.id.result_date);
        final ArticleItem item = getItem(position);
        // The placeholder is set on every bind, before any thumbnail load. A reused row whose item
        // has no thumbnails therefore shows the placeholder rather than the previous item's image.
        ImageHelper.setPlaceholder(img, "placeholder");
        if (item.getThumbList().size() > 0) {
            // Only the first thumbnail is loaded, and ImageLoader's shared instance fetches it
            // into the row's ImageView.
            ImageLoader.getInstance().displayImage(item.getThumbList()
                    .get(0).getUrl(), img);
        }
        // The title and outline are parsed as HTML, so markup in them is rendered rather than
        // shown as text.
        title.setText(Html.fromHtml(item.getTitle()));
        titleDesc.setText(Html.fromHtml(item.getOutline()));
        // inputtime goes through DateUtil.formatChineseDate before display.
        date.setText(DateUtil
                .formatChineseDate(item.getInputtime()));
        return holder.getRootView();
    }
}
