/*
 * Builds the market overview section by hand inside a LinearLayout instead of an AdapterView.
 * updateMarketBasicInfosView stores the list, clears the container and adds one freshly inflated
 * row per entry, so every call rebuilds all rows. Each row pairs a stock quote on its left half
 * with an optional related article on its right half, and the market code picks both the layout
 * and which stock fields are shown. Tapping the left half opens a stock screen through an intent
 * action; tapping the right half opens the article screen.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.MarketBasicInfosEntry;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketBasicListAdapter {
    private Context context;
    /**
     * Replaced by each updateMarketBasicInfosView call and returned as the same reference by the
     * getter.
     */
    private List<MarketBasicInfosEntry.MarketBasicInfoEntry> marketBasicInfos = new ArrayList<MarketBasicInfosEntry.MarketBasicInfoEntry>();
    public ArticleStore db;
    /**
     * Falls back to "0" when no user id is stored.
     */
    String uid;

    public List<MarketBasicInfosEntry.MarketBasicInfoEntry> getMarketBasicInfos() {
        return marketBasicInfos;
    }

    public MarketBasicListAdapter(Context context) {
        this.context = context;
        this.db = ArticleStore.getInstance(context);
        this.uid = UserUtils.getUid(context);
        if (TextUtils.isEmpty(this.uid)) {
            this.uid = "0";
        }
    }

    public void updateMarketBasicInfosView(LinearLayout marketInfoListView,
                                           List<MarketBasicInfosEntry.MarketBasicInfoEntry> marketBasicInfos) {
        // Holds the caller's list itself, not a copy; an empty list leaves the container with no
        // rows.
        this.marketBasicInfos = marketBasicInfos;
        final int size = marketBasicInfos.size();
        marketInfoListView.removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = getView(marketInfoListView,
                    marketBasicInfos.get(i));
            marketInfoListView.addView(view);
        }
    }


    public View getView(LinearLayout itemParent, final MarketBasicInfosEntry.MarketBasicInfoEntry marketBasicInfoEntry) {
        MarketBasicItemHolder holder = new MarketBasicItemHolder();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The market codes "O", "N" and "A" select the overseas layout and set isIndex; any other
        // value, null included, uses the default item layout.
        String marketId = marketBasicInfoEntry.stockEntry.enFinanceMic;
        boolean isIndex = false;
        View view;
        // Overseas markets use their own item layout
        if ("O".equals(marketId) || "N".equals(marketId) || "A".equals(marketId)) {
            isIndex = true;
            view = layoutInflater.inflate(R.layout.market_basic_info_oversea_item, itemParent, false);
        } else {
            isIndex = false;
            view = layoutInflater.inflate(R.layout.market_basic_info_item_view, itemParent, false);
        }

        holder.initViewHolder(view);
        view.setTag(holder);

        // A change of zero counts as a rise here, so it gets the first color and the stock_up_down
        // image.
        if (marketBasicInfoEntry.stockEntry.change >= 0) {
            holder.stockLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
            holder.stockChangeIm.setImageResource(R.drawable.stock_up_down);
            holder.stockChange.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
        } else {
            holder.stockLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
            holder.stockChangeIm.setImageResource(R.drawable.stock_up_arrow);
            holder.stockChange.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
        }
        // The overseas layout shows indexCNName, name and indexENName in the name, index and time
        // slots; the default layout shows name, currentPrice and time.
        if (isIndex) {
            holder.name.setText(marketBasicInfoEntry.stockEntry.indexCNName);
        } else {
            holder.name.setText(marketBasicInfoEntry.stockEntry.name);
        }

        if (isIndex) {
            holder.stockIndex.setText(marketBasicInfoEntry.stockEntry.name);
        } else {
            holder.stockIndex.setText(marketBasicInfoEntry.stockEntry.currentPrice);
        }
        // Joins the two strings with one space, for example "1.20" and "0.5%" give "1.20 0.5%".
        holder.stockChange.setText(marketBasicInfoEntry.stockEntry.changeInfo
                + " " + marketBasicInfoEntry.stockEntry.changePercentage);
        if (isIndex) {
            holder.stockTime.setText(marketBasicInfoEntry.stockEntry.indexENName);
        } else {
            holder.stockTime.setText(marketBasicInfoEntry.stockEntry.time);
        }

        final ArticleItem articleItem = marketBasicInfoEntry.articleItem;
        // Without an article the right-half text views keep whatever the freshly inflated layout
        // holds.
        if (null != articleItem) {
            holder.marketInfoTv.setText("");
            int prefix = articleItem.getPrefix();
            // The badge appears only for a positive prefix with a non-zero level, as in the
            // analysis list.
            if (prefix > 0 && articleItem.getLevel() != 0) {
                try {
                    Resources res = context.getResources();
                    Drawable draw = res
                            .getDrawable(
                                    BaseArticleView.getTitlePrefix(prefix));
                    // Shrinks the badge to 80% of its minimum size, for example a 40 by 20
                    // drawable becomes 32 by 16.
                    draw.setBounds(0,
                            0, (int) (draw.getMinimumWidth() * 0.8f),
                            (int) (draw.getMinimumHeight() * 0.8f));
                    DrawableSpan span = new DrawableSpan(draw);
                    String test = " \u4e13\u4eab  ";
                    SpannableString spanString = new SpannableString(test);
                    // The drawable covers the first four of the five characters, leaving one space
                    // before the title.
                    spanString.setSpan(span,
                            0, 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.marketInfoTv.append(spanString);
                    holder.marketInfoTv.append(articleItem.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.marketInfoTv.setText(articleItem.getTitle());
            }

            // Uses the keyword tag, falling back to the keywords; with both empty the category
            // text stays blank.
            String tag = articleItem.getKeywordTag();
            if (TextUtils.isEmpty(tag) && !TextUtils.isEmpty(articleItem.getKeywords())) {
                tag = articleItem.getKeywords();
            }
            holder.marketCateNameTv.setText("");
            if (!TextUtils.isEmpty(tag)) {
                holder.marketCateNameTv.setText(tag);
            }
            holder.marketTimeTv.setText(articleItem.getReadtimeStr());


            // The audio button is shown only for an article with audio; its tap starts the player
            // activity by class name with the article and auto-play set.
            if (holder.headsetIconImg != null) {
                holder.headsetIconImg.setVisibility(View.GONE);
                if (articleItem.isHasAudio()) {
                    holder.headsetIconImg.setVisibility(View.VISIBLE);
                    holder.headsetIconImg.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                            intent.putExtra("currentItem", articleItem);
                            intent.putExtra("autoPlay", true);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.headsetIconImg.setVisibility(View.GONE);
                }
            }
        }

        holder.market_info_left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stock entry is handed over as a Serializable under "stockEntry" for
                // whichever activity answers the action.
                StockListEntry.StockEntry stockEntry = marketBasicInfoEntry.stockEntry;
                Intent intent = new Intent();
                intent.setAction("cn.com.obrafen.businessweek.stock.launch.action");
                Bundle bundle = new Bundle();
                bundle.putSerializable("stockEntry", stockEntry);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ActivityHelper.onStockOpened(context);
            }
        });

        holder.market_info_right_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The article is read from the entry at tap time, and a tap does nothing when the
                // entry has no article.
                ArticleItem clickedItem = marketBasicInfoEntry.articleItem;
                if (null == clickedItem) {
                    return;
                }
                Intent intent = new Intent(context, CommonApplication.articleActivityClass);
                // The article id is passed as a string, for example 1234 becomes "1234", together
                // with a fixed source value and the item itself.
                intent.putExtra("key_push_article_id", clickedItem.getArticleId() + "");
                intent.putExtra("key_push_article_source", "GREEN");
                intent.putExtra("key_push_article", clickedItem);
                context.startActivity(intent);
                ActivityHelper.onMarketArticleOpened(context);
            }
        });
        return view;
    }

}
