/*
 * Adapts a list of ArticleItem entries into video course rows, each with an embedded video player.
 * getView reuses a row through the VideoCourseItemHolder in its tag and resets it. It then fills
 * the texts and sets up the player to show its start button without autoplay or read history. It
 * also decides whether the share icon and the more-tag banner appear. The presenter supplies the
 * preview link and handles share and more-tag taps. The player gets data only for items with a
 * picture list, and its callbacks hide and show the label over the video.
 */
package cn.com.obrafen.businessweek.videocourse;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseItemHolder;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ColorUtil;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.ListUtils;

import java.util.List;

public class MyVideoCourseListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> articleItems;
    private String catId;
    MyVideoCoursePresenter videoCoursePresenter;

    public MyVideoCourseListAdapter(String catId, Context context, List<ArticleItem> articleItems, MyVideoCoursePresenter videoCoursePresenter) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners below can capture it and act on this row's own item.
        final ArticleItem articleItem = articleItems.get(position);
        VideoCourseItemHolder holder;
        if (convertView == null) {
            holder = new VideoCourseItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_course, null);
            holder.initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoCourseItemHolder) convertView.getTag();
        }
        // Clears state left by the recycled row before anything is set, so the views shown only
        // under a condition below start from the reset state.
        holder.resetViewHolder();
        holder.videoPlayerRootView.setVisibility(View.VISIBLE);
        // The preview link is used here only to decide whether sharing is offered.
        String videoLink = videoCoursePresenter.getPrevideolink(articleItem);
        holder.title.setText(articleItem.getTitle());
        holder.desc.setText(articleItem.getDesc());
        holder.videoLableTv.setText(articleItem.getLableName());
        holder.videoPlayer.setNeedAuto(false);
        holder.videoPlayer.setAddReadHistory(false);
        holder.videoPlayer.setIgnoreTopContainer(true);
        holder.videoLableTv.setVisibility(View.VISIBLE);

        holder.videoPlayer.startButton.setVisibility(View.VISIBLE);
        holder.videoPlayer.topContainer.setVisibility(View.INVISIBLE);

        // Share is shown only when a preview link exists; otherwise the icon keeps the visibility
        // resetViewHolder gave it.
        if (!TextUtils.isEmpty(videoLink)) {
            holder.shareIm.setVisibility(View.VISIBLE);
        }
        // The listener is set on every bind even while the icon is hidden, replacing the one from
        // a previous item.
        holder.shareIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCoursePresenter.showShare(articleItem);
            }
        });

        // Builds one line from three spans: a fixed #333333 prefix, the tag name in the item's own
        // rgb color, and a #333333 suffix, all at size 12.
        if (!TextUtils.isEmpty(articleItem.getMoreTagName())) {
            holder.videoMoreTagView.setVisibility(View.VISIBLE);
            TextView moreTagTextView = holder.videoMoreTagView.findViewById(R.id.video_more_tag_tv);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            Spannable morePrefixSpannable = SpannableHelper.createSpannable("更多 ", 12, "#333333", false);
            Spannable moreDataSpannable = SpannableHelper.createColorSpannable(articleItem.getMoreTagName(), 12, ColorUtil.INSTANCE.transformColor(articleItem.getRgb()), false);
            Spannable moreSuffixSpannable = SpannableHelper.createSpannable(" 相关视频课", 12, "#333333", false);
            spannableStringBuilder.append(morePrefixSpannable).append(moreDataSpannable).append(moreSuffixSpannable);
            moreTagTextView.setText(spannableStringBuilder);
        }
        // The tap is tracked with the article id as text before the presenter opens the related
        // videos.
        holder.videoMoreTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.trackMoreTagClick(context, String.valueOf(articleItem.getArticleId()));
                videoCoursePresenter.gotoTopicPurchaseVideos(articleItem);
            }
        });


        // Items without pictures get no player data or player listeners in this bind.
        if (ListUtils.isNotEmpty(articleItem.getPicList())) {
            holder.videoPlayer.positionInList = position;
            // The listeners below use this copy to reach this row's label view.
            final VideoCourseItemHolder viewHolder = holder;
            // When the player reports a head refresh state change the label is hidden; onRelease
            // below makes it visible again.
            holder.videoPlayer.setOnHeadRefreshListener(new FullVideoView.OnHeadRefreshListener() {
                @Override
                public void onStateChanged(boolean statusForRefresh) {
                    viewHolder.videoLableTv.setVisibility(View.INVISIBLE);
                }
            });
            holder.videoPlayer.setData("from_video_course", catId, new OnVideoReleaseListener() {
                @Override
                public void onRelease() {
                    viewHolder.videoLableTv.setVisibility(View.VISIBLE);
                }
            }, true, articleItem, articleItem.getProperty().getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                @Override
                public void onVideoStart(boolean hasLevel) {

                }
            });
        }
        return convertView;
    }
}
