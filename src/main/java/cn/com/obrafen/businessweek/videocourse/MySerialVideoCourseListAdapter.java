/*
 * Adapts a list of ArticleItem entries into serial video course rows. getView reuses a recycled
 * row through the holder stored in its tag, records the article id with
 * VideoCourseItemStateManager, fills the title, subcategory and description texts, and wires the
 * row's image so a tap closes the hosting screen. The list passed in is kept as is, not copied, so
 * changes to it appear once the adapter is notified.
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
import cn.com.obrafen.util.VideoCourseItemStateManager;

import java.util.List;

public class MySerialVideoCourseListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> articleItems;
    private String catId;

    MyVideoCoursePresenter videoCoursePresenter;

    public MySerialVideoCourseListAdapter(String catId, Context context, List<ArticleItem> articleItems, MyVideoCoursePresenter videoCoursePresenter) {
        this.catId = catId;
        this.context = context;
        this.articleItems = articleItems;
        this.videoCoursePresenter = videoCoursePresenter;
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItem articleItem = articleItems.get(position);
        MySerialVideoCourseItemHolder holder;
        // A null convertView means there is no row to recycle: inflate one, cache its views in a
        // holder and keep the holder in the tag for reuse.
        if (convertView == null) {
            holder = new MySerialVideoCourseItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_serial_video_course_item, null);
            holder.initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MySerialVideoCourseItemHolder) convertView.getTag();
        }
        // Runs on every bind, so a row scrolled back into view reports the same article id again.
        VideoCourseItemStateManager.INSTANCE.stashPurchaseShowedInfoBar(articleItem.getArticleId());

        holder.resetViewHolder();
        holder.title.setText(articleItem.getTitle());
        holder.videoSerialTitle.setText(articleItem.getSubcat());
        holder.desc.setText(articleItem.getDesc());

        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.goWatchSerialVideoIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context the tap does
                // nothing.
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        });

        return convertView;
    }
}
