/*
 * Supplies a list widget with one row per ArticleItem. It inflates my_serial_video_course_item and
 * caches the row's child views in a SerialVideoViewHolder stored as the row's tag. Each bind marks
 * the article as read in ArticleReadCache and fills the title, subcat and description. Tapping the
 * row's image closes the hosting activity.
 */
package cn.com.obrafen.businessweek.videocourse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ArticleReadCache;

import java.util.List;

public class SerialVideoCourseAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleItem> articleItems;
    private String catId;
    VideoCoursePresenter presenter;

    public SerialVideoCourseAdapter(String catId, Context context, List<ArticleItem> articleItems, VideoCoursePresenter presenter) {
        this.catId=catId;
        this.context = context;
        this.articleItems = articleItems;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so items the caller adds appear after
        // notifyDataSetChanged; a null list throws here.
        return articleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return articleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = articleItems.get(position);
        SerialVideoViewHolder viewHolder = null;
        View itemView = null;
        if (convertView == null) {
            viewHolder = new SerialVideoViewHolder();
            // With a null parent, the inflater ignores the layout params of the row's root
            // element.
            itemView = LayoutInflater.from(context).inflate(R.layout.my_serial_video_course_item, null);
            viewHolder.bindViews(itemView);
            itemView.setTag(viewHolder);
        } else {
            // Every row inflated above gets a holder as its tag, so a recycled row always carries
            // one.
            viewHolder = (SerialVideoViewHolder) convertView.getTag();
            itemView = convertView;
        }
        // Called on every bind, so a row scrolling back into view calls it again for the same id.
        ArticleReadCache.INSTANCE.markArticleRead(articleItem.getArticleId());
        viewHolder.recycle();

        viewHolder.titleView.setText(articleItem.getTitle());
        viewHolder.buyedView.setText(articleItem.getSubcat());
        viewHolder.subTitleView.setText(articleItem.getDesc());

        // Each bind sets a new listener, replacing the one left from the row's previous article.
        // The activity is finished only when the adapter was given an Activity as its context.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        return itemView;
    }

}
