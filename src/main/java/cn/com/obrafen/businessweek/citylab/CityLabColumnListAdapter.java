/*
 * Feeds ArticleItem rows into a list view, each showing a thumbnail, a title and a reading time.
 * Items with audio also get a headset icon that opens the listening player. setArticleItems swaps
 * in a new list and triggers a redraw. getView recycles rows through a GreenColumnItemHolder kept
 * as the view tag, so every field it sets has to be set again for each item.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.GreenColumnItemHolder;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CityLabColumnListAdapter extends BaseAdapter {

    private List<ArticleItem> articleItems = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    public CityLabColumnListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list object rather than a copy. notifyDataSetChanged makes the view call
     * getCount and getView again.
     */
    public void setArticleItems(List<ArticleItem> articleItems) {
        this.articleItems = articleItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so no positions are requested from getItem or
        // getView.
        int count = 0;
        if (ListUtils.isNotEmpty(articleItems)) {
            count = articleItems.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return articleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = articleItems.get(position);

        View view = null;
        GreenColumnItemHolder holder = null;
        // A new row is inflated and given a holder only when there is no view to recycle. A
        // recycled row already carries its holder as tag.
        if (convertView == null) {
            holder = new GreenColumnItemHolder();
            view = inflater.inflate(R.layout.citylab_sub_article_item_big, null);
            holder.initViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GreenColumnItemHolder) view.getTag();
        }

        List<ArticleItem.Picture> thumbnails = articleItem.getThumbList();
        // Only the first thumbnail is shown. With no thumbnails, the row's previous image is
        // cleared.
        if (ListUtils.isNotEmpty(thumbnails)) {
            String thumbUrl = thumbnails.get(0).getUrl();
            ImageLoader.getInstance().displayImage(thumbUrl, holder.sub_article_im, DeviceInfo.createDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage(null, holder.sub_article_im, DeviceInfo.createDisplayOptions());
        }

        holder.sub_article_title.setText(articleItem.getTitle());
        // Reading time is shown in minutes inside fixed text; for example, readtime 5 gives
        // "阅读完需5分钟".
        holder.sub_article_read_info.setText("阅读完需" + String.valueOf(articleItem.getReadtime()) + "分钟");
        // The headset icon is handled only when the inflated layout provides it. It is hidden
        // first so that a recycled row never keeps the icon state of its previous item.
        if (holder.headsetIconImg != null) {
            holder.headsetIconImg.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                holder.headsetIconImg.setVisibility(View.VISIBLE);
                // The listener captures this position's item and replaces any listener left from
                // the row's earlier use. On a tap it starts the player with that item and autoPlay
                // set to true.
                holder.headsetIconImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.headsetIconImg.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
