/*
 * Shows a list of stock-related articles, building each row from an ArticleItem and wiring its
 * share, favorite and audio buttons. Rows are recycled through a StockNewsItemHolder kept as the
 * view's tag, so each getView pass resets the title, visibility and click listeners before filling
 * them again. Favorite state lives in the shared ArticleStore, keyed by article id and user id:
 * getView reads it to pick the mark icon, and markStock writes through ArticleActions and then
 * reads the store again to update the tapped icon.
 */
package cn.com.obrafen.businessweek.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.fav.FavoriteHandler;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StockNewsAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> articles = new ArrayList<ArticleItem>();
    public ArticleStore favoriteStore;
    /**
     * User id for every favorite lookup and write; it is set only in the constructor, so it keeps
     * the value read at construction.
     */
    String userId;

    public StockNewsAdapter(Context context) {
        super();
        this.context = context;
        favoriteStore = ArticleStore.getInstance(context);
      userId =   UserUtils.getUid(context);
      // A missing uid becomes "0", so a signed-out user's favorites are stored and queried under
      // that fixed id rather than an empty one.
      if (TextUtils.isEmpty(userId)){
         userId = "0";
      }
    }

    /**
     * The icon is set from what the store reports right after addFavorite returns, not from the
     * request itself.
     */
    public void markStock(ArticleItem articleItem, final ImageView stockMarkIm) {
        ArticleActions.addFavorite(context, articleItem, userId,
                new FavoriteHandler(context));
        if (articleItem != null) {
            if (favoriteStore.isFavorited(
                    articleItem.getArticleId(), userId)) {
                stockMarkIm.setImageResource(R.drawable.stock_marked_icon);
            } else {
                stockMarkIm.setImageResource(R.drawable.stock_mark_icon);
            }
        }
    }

    public List<ArticleItem> getArticles() {
        return articles;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, then redraws.
     */
    public void setArticles(List<ArticleItem> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    /**
     * Only constructs a SharePopup for the article; the adapter keeps no reference to it.
     */
    public void openArticle(ArticleItem articleItem) {
        new SharePopup(context,articleItem);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different article after setArticles
        // changes the order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StockNewsItemHolder holder;
        View view;
        final ArticleItem article = articles.get(position);
        // Only a fresh inflate creates a holder; a recycled view brings its holder back through
        // the tag set here.
        if (convertView == null) {
            holder = new StockNewsItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.stock_news_item, parent, false);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (StockNewsItemHolder) convertView.getTag();
            view = convertView;
        }
        // Needed because the badge branch appends to the TextView; without it a recycled row would
        // keep the previous title in front.
        holder.titleText.setText("");
        //处理专享标签
        int prefix = article.getPrefix();
        // The badge shows only when prefix is positive and level is non-zero; otherwise the plain
        // title is set.
        if (prefix > 0 && article.getLevel() != 0) {
            Drawable d = context.getResources().getDrawable(BaseArticleView.getTitlePrefix(prefix));
            // Badge drawn at three quarters of its minimum size, e.g. 80x40 becomes 60x30.
            d.setBounds(0, 0, (int) (d.getMinimumWidth() * 0.75f),
                    (int) (d.getMinimumHeight() * 0.75f));
            DrawableSpan span = new DrawableSpan(d);
            SpannableString ss = new SpannableString(" 专享  ");// 专享position 0-3
            // The span replaces the leading space, the two characters and one space, leaving the
            // last space as a gap before the title.
            ss.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleText.append(ss);
            holder.titleText.append(article.getTitle());
        } else {
            holder.titleText.setText(article.getTitle());
        }
        holder.summaryText.setText(article.getSubtitle());
        // Listeners are set again on every bind, so a recycled row acts on the article captured
        // for its current position.
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(article);
            }
        });
        holder.markImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markStock(article,(ImageView)v);
            }
        });
        if (favoriteStore.isFavorited(
                article.getArticleId(), userId)) {
            holder.markImage.setImageResource(R.drawable.stock_marked_icon);
        } else {
            holder.markImage.setImageResource(R.drawable.stock_mark_icon);
        }
        //处理音频头标识
        if (holder.headsetImage != null) {
            // Hidden first, so a recycled row never keeps the headset of an earlier audio article;
            // only audio articles make it visible and get a listener.
            holder.headsetImage.setVisibility(View.GONE);
            if (article.isHasAudio()) {
                holder.headsetImage.setVisibility(View.VISIBLE);
                holder.headsetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The player activity is named by a class-name string; passing the article
                        // as an extra requires ArticleItem to be Serializable or Parcelable.
                        Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                        intent.putExtra("currentItem", article);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.headsetImage.setVisibility(View.GONE);
            }
        }
        // Made visible on every bind before the preview URL is handed to ImageLoader.
        holder.imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(article.getPreviewUrl(), holder.imageView, DeviceInfo.createDisplayOptions());


        return view;
    }


}
