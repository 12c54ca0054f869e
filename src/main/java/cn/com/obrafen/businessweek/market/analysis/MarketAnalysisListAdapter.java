/*
 * Feeds a list of market-analysis articles to an AdapterView. setArticleItems swaps in the list
 * and triggers a redraw, and getView binds each row through a cached MarketAnalysisItemHolder: the
 * title with an optional badge, the keyword summary, the preview image, the favorite icon and an
 * optional audio button. Taps on the share and mark icons go to showShare and addFav, which use
 * the context, uid and type fields held by the adapter. The user id is read once in the
 * constructor, so a later change to the stored id is not picked up.
 */
package cn.com.obrafen.businessweek.market.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.views.fav.FavoriteHandler;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MarketAnalysisListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setArticleItems is called.
     */
    private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
    public ArticleStore db;
    /**
     * Falls back to "0" when no user id is stored; it is the key for every favorite lookup and
     * update.
     */
    String uid;


    /**
     * Passed to the ActivityHelper share and favorite callbacks; it stays null unless setType is
     * called.
     */
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ArticleItem> getArticleItems() {
        return articleItems;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up at the next redraw.
     */
    public void setArticleItems(List<ArticleItem> articleItems) {
        this.articleItems = articleItems;
        notifyDataSetChanged();

    }

    public MarketAnalysisListAdapter(Context context) {
        this.context = context;
        db = ArticleStore.getInstance(context);
        uid = UserUtils.getUid(context);
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
    }

    @Override
    public int getCount() {
        return articleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return articleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = articleItems.get(position);
        MarketAnalysisItemHolder itemHolder;
        View itemView = convertView;
        if (convertView == null) {
            itemHolder = new MarketAnalysisItemHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.stock_news_item, parent, false);
            itemHolder.initViewHolder(itemView);
            itemView.setTag(itemHolder);
        } else {
            itemHolder = (MarketAnalysisItemHolder) itemView.getTag();
        }

        // Cleared first because the badge branch builds the title with append; on a recycled row
        // the previous title would otherwise stay in front.
        itemHolder.titleTv.setText("");
        int prefix = articleItem.getPrefix();
        // The badge is drawn only when the item has a positive prefix and a non-zero level; every
        // other item shows the plain title.
        if (prefix > 0 && articleItem.getLevel() != 0) {
            try {
                Resources res = context.getResources();
                Drawable draw = res.getDrawable(BaseArticleView.getTitlePrefix(prefix));
                // Shrinks the badge to 75% of its minimum size, for example a 40 by 24 drawable
                // becomes 30 by 18.
                draw.setBounds(0, 0, (int) (draw.getMinimumWidth() * 0.75f),
                        (int) (draw.getMinimumHeight() * 0.75f));
                DrawableSpan span = new DrawableSpan(draw);
                String test = " \u4e13\u4eab  ";
                SpannableString spanString = new SpannableString(test);
                // The drawable replaces the first four characters of the five-character string,
                // leaving one plain space between the badge and the title.
                spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.titleTv.append(spanString);
                itemHolder.titleTv.append(articleItem.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            itemHolder.titleTv.setText(articleItem.getTitle());
        }

        // Uses the keyword tag, falling back to the keywords; when both are empty the summary
        // stays blank.
        String summary = articleItem.getKeywordTag();
        if (TextUtils.isEmpty(summary) && !TextUtils.isEmpty(articleItem.getKeywords())) {
            summary = articleItem.getKeywords();
        }
        itemHolder.summaryTv.setText("");
        if (!TextUtils.isEmpty(summary)) {
            itemHolder.summaryTv.setText(summary);
        }

        // Listeners are set again on every bind so the captured articleItem matches the row now
        // shown, not the one a recycled view last held.
        itemHolder.stockShareIm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShare(articleItem);
            }
        });

        itemHolder.stockMarkIm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav(articleItem, (ImageView) v);
            }
        });

        if (null != articleItem) {
            // The mark icon reflects the stored favorite state for this user at bind time.
            if (db.isFavorited(articleItem.getArticleId(), uid)) {
                itemHolder.stockMarkIm.setImageResource(R.drawable.stock_marked_icon);
            } else {
                itemHolder.stockMarkIm.setImageResource(R.drawable.stock_mark_icon);
            }
        }


        // The placeholder and background are set before ImageLoader starts, so a recycled row does
        // not show the previous row's image while the preview loads.
        itemHolder.stockIm.setImageResource(R.drawable.new_img_holder_fang);
        itemHolder.stockIm.setBackgroundColor(Color.parseColor("#f9f9f9"));
        itemHolder.stockIm.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(articleItem
                .getPreviewUrl(), itemHolder.stockIm,
                DeviceInfo.createDisplayOptions());


        // The audio button is hidden by default and shown only for items with audio; its tap
        // starts the player activity by class name, passing the item and asking it to play at
        // once.
        if (itemHolder.headsetIconImg != null) {
            itemHolder.headsetIconImg.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                itemHolder.headsetIconImg.setVisibility(View.VISIBLE);
                itemHolder.headsetIconImg.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                itemHolder.headsetIconImg.setVisibility(View.GONE);
            }
        }
        return itemView;
    }


    /**
     * Creates a SharePopup for the item, then reports the share tap together with the adapter's
     * type.
     */
    public void showShare(ArticleItem articleItem) {
        new SharePopup(context, articleItem);
        ActivityHelper.onShareClicked(context, type);
    }

    /**
     * Calls ArticleActions.addFavorite, then reads the stored state straight away and sets the
     * mark icon and the reported event from that state.
     */
    public void addFav(ArticleItem articleItem, ImageView markImageView) {
        ArticleActions.addFavorite(context, articleItem, uid,
                new FavoriteHandler(context));
        if (null != articleItem) {
            if (db.isFavorited(articleItem.getArticleId(), uid)) {
                ActivityHelper.onFavoriteRemoved(context, type);
                markImageView.setImageResource(R.drawable.stock_marked_icon);
            } else {
                ActivityHelper.onFavoriteAdded(context, type);
                markImageView.setImageResource(R.drawable.stock_mark_icon);
            }
        }
    }


}
