/*
 * Turns a list of ArticleItem objects into ListView rows. Each row is inflated from
 * green_column_article_item and bound through an ArticleItemHolder. It is filled with the first
 * thumbnail, a level badge before the title when the level is positive, the read time and, for
 * articles with audio, a headset icon that opens the listening player. setArticles replaces the
 * whole list and triggers a redraw.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ColumnArticleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ArticleItem> articles = new ArrayList<ArticleItem>();

    public ColumnArticleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show at the
     * next redraw. notifyDataSetChanged makes the ListView ask again for the count and the rows.
     */
    public void setArticles(List<ArticleItem> articles) {
        this.articles = articles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 whenever ListUtils.isNotEmpty rejects the list, so an empty page draws no
        // rows.
        return ListUtils.isNotEmpty(articles) ? articles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ArticleItem article = articles.get(i);

        final ArticleItemHolder holder = new ArticleItemHolder();
        // Each call inflates a new row and ignores the recycled convertView, so a row never
        // carries an image or click listener left over from an earlier item.
        convertView = inflater.inflate(R.layout.green_column_article_item, null);
        holder.bindViews(convertView);
        convertView.setTag(holder);
        List<ArticleItem.Picture> list = article.getThumbList();
        if (ListUtils.isNotEmpty(list)) {
            String url = list.get(0).getUrl();
            ImageLoader.getInstance().displayImage(url, holder.image, DeviceInfo.createDisplayOptions());
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The badge is appended before the title text so it reads as a prefix; the ratio 0.75f
        // shrinks it to three quarters of its natural size.
        addLevelPrefix(holder.title, 0.75f, article);
        holder.title.append(article.getTitle());
        holder.readInfo.setText(String.valueOf(article.getReadtime()));

        if (holder.headsetImage != null) {
            holder.headsetImage.setVisibility(View.GONE);
            // Visibility is set to GONE first, so only articles whose isHasAudio is true show the
            // icon; tapping it passes the whole article to ListeningPlayerActvity with autoPlay
            // set to true.
            if (article.isHasAudio()) {
                holder.headsetImage.setVisibility(View.VISIBLE);
                holder.headsetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", article);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.headsetImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private void addLevelPrefix(TextView title, float ratio,
                                ArticleItem article) {
        if (title != null) {
            int level = article.getProperty().getLevel();

            if (level > 0) {
                Resources res = context.getResources();
                int drawableResId = R.drawable.green_title_prefix;
                Drawable drawable = res.getDrawable(drawableResId);
                // The bounds scale the drawable's minimum size by ratio and truncate to int: a 40
                // by 24 drawable at 0.75 becomes 30 by 18.
                drawable.setBounds(
                        0,
                        0,
                        (int) (drawable.getMinimumWidth() * ratio),
                        (int) (drawable.getMinimumHeight() * ratio));
                DrawableSpan imageSpan = new DrawableSpan(drawable);
                SpannableString spannableString = new SpannableString("图片  ");
                // The span covers the first two characters of the placeholder, which are drawn as
                // the drawable instead of text. The two trailing spaces keep a gap between the
                // badge and the title.
                spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.append(spannableString);
            }
        }
    }
}
