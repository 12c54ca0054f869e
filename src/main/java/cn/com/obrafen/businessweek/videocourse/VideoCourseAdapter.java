/*
 * Binds ArticleItem entries to video course rows. Each row shows a title, description and label,
 * an inline FullVideoView player, a share icon and an optional "more" tag line. Views are cached
 * in a VideoCourseViewHolder kept as the row's tag; resetViews runs on each bind, then every part
 * is configured again. Clicks and the video URL go through the VideoCoursePresenter. The player
 * gets data only when the article has pictures; its head-refresh callback hides the label and its
 * release callback shows it again.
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
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseViewHolder;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ColorParser;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.ListUtils;

import java.util.List;

public class VideoCourseAdapter extends BaseAdapter {

    private Context context;
    private String catId;
    private List<ArticleItem> articleItems;
    VideoCoursePresenter presenter;

    public VideoCourseAdapter(String catId, Context context, List<ArticleItem> articleItems, VideoCoursePresenter presenter) {
        this.catId = catId;
        this.context = context;
        this.articleItems = articleItems;
        this.presenter = presenter;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoCourseViewHolder viewHolder = null;
        View itemView = null;
        final ArticleItem article = articleItems.get(position);
        if (convertView == null) {
            viewHolder = new VideoCourseViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_video_course, null);
            viewHolder.bindViews(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (VideoCourseViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // shareImage and moreTag are only ever switched to VISIBLE below, never back. A recycled
        // row therefore keeps them visible unless resetViews hides them.
        viewHolder.resetViews();
        viewHolder.videoRootView.setVisibility(View.VISIBLE);
        String videoUrl = presenter.getVideoUrl(article);
        viewHolder.title.setText(article.getTitle());

        viewHolder.desc.setText(article.getDesc());

        viewHolder.labelText.setText(article.getLableName());

        // These flags are set on every bind because a recycled player may still carry another
        // row's settings.
        viewHolder.videoPlayer.setNeedAuto(false);
        viewHolder.videoPlayer.setAddReadHistory(false);
        viewHolder.videoPlayer.setIgnoreTopContainer(true);
        viewHolder.labelText.setVisibility(View.VISIBLE);

        // Reapplied on each bind for the same reason as the flags above.
        viewHolder.videoPlayer.startButton.setVisibility(View.VISIBLE);
        viewHolder.videoPlayer.topContainer.setVisibility(View.INVISIBLE);

        // TextUtils.isEmpty is true for both null and "", so either leaves the icon as resetViews
        // set it.
        if (!TextUtils.isEmpty(videoUrl)) {
            viewHolder.shareImage.setVisibility(View.VISIBLE);
        }

        // Set even when the icon stays hidden; a click passes the whole article to the presenter.
        viewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openArticle(article);
            }
        });

        // Builds "更多 <tag> 相关视频课" at size 12: the outer words are in #333333 and the tag name is
        // in the article's rgb colour as parsed by ColorParser. When the tag name is empty, the
        // text view keeps whatever text it had before.
        if (!TextUtils.isEmpty(article.getMoreTagName())) {
            viewHolder.moreTag.setVisibility(View.VISIBLE);
            TextView moreTagText = ((TextView) viewHolder.moreTag.findViewById(R.id.video_more_tag_tv));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            Spannable moreS = SpannableHelper.createSpannable("更多 ", 12, "#333333", false);
            Spannable tagNameS = SpannableHelper.createColorSpannable(article.getMoreTagName(), 12, ColorParser.INSTANCE.parseColor(article.getRgb()), false);
            Spannable viewS = SpannableHelper.createSpannable(" 相关视频课", 12, "#333333", false);
            sb.append(moreS).append(tagNameS).append(viewS);
            moreTagText.setText(sb);
        }
        // Registered even without a tag name; a click first tracks the article id as a string,
        // then opens the topic course.
        viewHolder.moreTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.trackMoreTagClick(context, String.valueOf(article.getArticleId()));
                presenter.openTopicVideoCourse(article);
            }
        });
        // Without pictures the player gets no new data, so a recycled player keeps the position
        // and listeners from its earlier row.
        if (ListUtils.isNotEmpty(article.getPicList())) {
            viewHolder.videoPlayer.positionInList = position;
            // A final copy is needed because viewHolder is assigned in two places, and the
            // anonymous listeners below must capture a final variable.
            final VideoCourseViewHolder finalViewHolder = viewHolder;
            viewHolder.videoPlayer.setOnHeadRefreshListener(new FullVideoView.OnHeadRefreshListener() {
                @Override
                public void onStateChanged(boolean isStartRefresh) {
                    finalViewHolder.labelText.setVisibility(View.INVISIBLE);
                }
            });
            // article.getProperty() must be non-null here or the bind throws; the release listener
            // restores the label hidden by the head-refresh listener.
            viewHolder.videoPlayer.setData("from_video_course", catId, new OnVideoReleaseListener() {
                @Override
                public void onRelease() {
                    finalViewHolder.labelText.setVisibility(View.VISIBLE);
                }
            }, true, article, article.getProperty().getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                @Override
                public void onVideoStart(boolean hasPlay) {

                }
            });
        }
        return itemView;
    }

}
