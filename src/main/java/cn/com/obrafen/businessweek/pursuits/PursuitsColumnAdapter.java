/*
 * Binds a list of ArticleItem objects to list rows and reuses each row's views through a
 * SubArticleViewHolder stored as the row's tag. The owning screen supplies the list with
 * setArticles and a category id with setCatId. On every bind, getView reads that id to pick one of
 * two row styles. One style shows a keyword tag and an optional minutes badge. The other shows a
 * read-time sentence and, for articles with audio, a headset icon that opens the listening player.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PursuitsColumnAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before setArticles is called. setArticles stores the caller's
     * list reference rather than a copy.
     */
    private List<ArticleItem> articles = new ArrayList<>();
    private Context context;
    /**
     * Empty by default, which selects the general row style. setCatId does not call
     * notifyDataSetChanged, so set it before rows are bound.
     */
    private String catId = "";
    private LayoutInflater inflater;

    public PursuitsColumnAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setArticles(List<ArticleItem> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    @Override
    public int getCount() {
        return ListUtils.isNotEmpty(articles) ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an article when setArticles changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubArticleViewHolder holder;

        View view;
        final ArticleItem article = articles.get(position);

        // A fresh row is inflated and its holder is cached in the tag. Recycled rows read the
        // holder back, so every row's tag must hold a SubArticleViewHolder.
        if (convertView == null) {
            holder = new SubArticleViewHolder();
            view = inflater.inflate(R.layout.pursuits_column_item, null);
            holder.bindViews(view);
            view.setTag(holder);

        } else {
            holder = (SubArticleViewHolder) convertView.getTag();
            view = convertView;
        }

        List<ArticleItem.Picture> pictures = article.getThumbList();
        // Only the first thumbnail is used. With no thumbnails, displayImage is still called with
        // a null URI so the loader takes over a recycled ImageView instead of leaving it
        // untouched.
        boolean flag = ListUtils.isNotEmpty(pictures);
        if (flag) {
            String url = pictures.get(0).getUrl();
            ImageLoader.getInstance().displayImage(url, holder.thumbnail, DeviceInfo.createDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage(null, holder.thumbnail, DeviceInfo.createDisplayOptions());
        }

        holder.title.setText(article.getTitle());
        holder.desc.setText(article.getDesc());

        boolean isIntelligenceLiving = "cat_intelligent_living".equals(catId);

        if (isIntelligenceLiving) {
            holder.readInfo.setText(article.getKeywordTag());
            holder.readInfo.setTextColor(Color.parseColor("#212121"));

            // For example, a read time of 5 shows the badge as "5m". Zero or a negative value
            // hides the badge.
            if (article.getReadtime() > 0) {
                holder.readTimeLayout.setVisibility(View.VISIBLE);
                holder.readTime.setText(String.format("%sm", article.getReadtime()));
            } else {
                holder.readTimeLayout.setVisibility(View.GONE);
            }

        } else {
            // In the general style the badge is always hidden and the read time goes into the
            // sentence. A read time of 0 still produces the sentence, with 0 minutes.
            holder.readInfo.setTextColor(Color.parseColor("#999999"));
            holder.readTimeLayout.setVisibility(View.GONE);
            holder.readInfo.setText("阅读完需" + String.valueOf(article.getReadtime()) + "分钟");
        }

        // The icon is left alone in the intelligent-living style. It is also skipped when the row
        // layout has no view with that id, because findViewById then left it null.
        if (!isIntelligenceLiving && holder.headsetIcon != null) {

            // Hidden first, so a recycled row that showed the icon for an earlier audio article
            // starts hidden.
            holder.headsetIcon.setVisibility(View.GONE);

            if (article.isHasAudio()) {

                holder.headsetIcon.setVisibility(View.VISIBLE);

                holder.headsetIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The listener captures this row's final article, so a tap opens the
                        // player for that article with autoPlay set to true. The adapter's own
                        // context starts the activity.
                        final Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", article);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);

                    }
                });

            } else {
                holder.headsetIcon.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
