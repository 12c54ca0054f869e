/*
 * Feeds the pursuits column list. setArticleItems swaps in a new list and triggers a redraw.
 * getView reuses rows through a PursuitsColumnItemHolder kept in the row tag, then fills in the
 * thumbnail, title, description and reading time. For articles with audio it also shows a headset
 * button that opens the listening player with autoplay.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PursuitsColumnListAdapter extends BaseAdapter {

    private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
    private LayoutInflater inflater;
    private Context context;

    public PursuitsColumnListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list
     * appear after the next notifyDataSetChanged.
     */
    public void setArticleItems(List<ArticleItem> articleItems) {
        this.articleItems = articleItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list that ListUtils.isNotEmpty rejects gives zero rows, so getView is never asked for
        // a position in it.
        return ListUtils.isNotEmpty(articleItems) ? articleItems.size() : 0;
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
        final PursuitsColumnItemHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached as the tag; otherwise the holder from the earlier inflation is reused.
        if (convertView == null) {
            holder = new PursuitsColumnItemHolder();
            convertView = inflater.inflate(R.layout.pursuits_column_item, null);
            holder.initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PursuitsColumnItemHolder) convertView.getTag();
        }
        // set article image
        List<ArticleItem.Picture> pictureList = articleItem.getThumbList();
        if (ListUtils.isNotEmpty(pictureList)) {
            String url = pictureList.get(0).getUrl();
            ImageLoader.getInstance().displayImage(url, holder.sub_article_im,
                    DeviceInfo.createDisplayOptions());
        } else {
            // The loader is still called with a null URL so a recycled ImageView is reset by the
            // loader instead of keeping the previous row's picture.
            ImageLoader.getInstance().displayImage(null, holder.sub_article_im,
                    DeviceInfo.createDisplayOptions());
        }

        // set article title
        holder.sub_article_title.setText(articleItem.getTitle());
        // set article description
        holder.sub_article_desc.setText(articleItem.getDesc());
        // For example a read time of 5 shows 阅读完需5分钟.
        holder.sub_article_read_info.setText("阅读完需"
                + String.valueOf(articleItem.getReadtime()) + "分钟");

        // 音频
        if (holder.headsetIconImg != null) {
            // Hidden first because a recycled row may still show the icon from an earlier audio
            // article.
            holder.headsetIconImg.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                holder.headsetIconImg.setVisibility(View.VISIBLE);
                holder.headsetIconImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到听彼周刊播放界面
                        Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        // The row's article is captured in the final local, so each row's listener
                        // opens the player on its own item.
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.headsetIconImg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
