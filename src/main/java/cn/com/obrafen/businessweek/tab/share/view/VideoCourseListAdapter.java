/*
 * A list adapter that turns the presenter's article items into video course rows. Each row gets a
 * title, description, label, share button and an embedded player. Purchase state comes from the
 * item and from VideoCourseItemStateManager, and decides whether a row shows a trial tip, a
 * purchase cover or plays freely. The player listeners built in getView call addTryPlayVideoView
 * and addVideoCoverView later, when playback starts or completes. Paid actions go to the
 * presenter, or to LoginActivity when no login info is stored.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.presenter.VideoCoursePresenter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ColorUtil;
import cn.com.obrafen.util.LogHelper;
import cn.com.obrafen.util.SpannedCompat;
import cn.com.obrafen.util.VideoCourseItemStateManager;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.VideoAutoCompleteListener;
import cn.com.drararel.unit.ParseUtil;
import cn.com.drararel.unit.SlateDataHelper;
import cn.com.ralrinix.LoginActivity;

import java.util.List;

/**
 * 视频课程列表Adapter
 */
public class VideoCourseListAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult whenever a purchase or play action finds no
     * stored login, so the hosting Activity can tell this login result apart from others.
     */
    public static final int REQUEST_CODE_LOGIN = 17;

    private List<ArticleItem> articleItems;
    private Context context;
    private VideoCoursePresenter videoCoursePresenter;
    private String catId;
    private String source;
    private boolean firstIn = true;

    public VideoCourseListAdapter(String catId, VideoCoursePresenter videoCoursePresenter, Context context, VideoAutoCompleteListener autoCompleteListener) {
        this.catId = catId;
        this.context = context;
        // The item list is read from the presenter once, here; getCount, getItem and getView all
        // index into this same reference.
        articleItems = videoCoursePresenter.getDatas();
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
        // The row position doubles as the id, so ids follow list order rather than article
        // identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = this.articleItems.get(position);
        final VideoCourseItemHolder viewHolder;
        // A new row inflates the layout and stores its holder as the view tag; a recycled row gets
        // its holder back from that tag.
        if (null == convertView) {
            viewHolder = new VideoCourseItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_course, null);
            viewHolder.initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoCourseItemHolder) convertView.getTag();
        }
        // Recycled rows keep the holder of an earlier item, so it is reset before this item's data
        // is written into it.
        viewHolder.resetViewHolder();
        viewHolder.articleItem = articleItem;
        viewHolder.title.setText(articleItem.getTitle());
        String prevideolink = this.videoCoursePresenter.getPrevideolink(articleItem);
        boolean isShowedPurchaseInfo = VideoCourseItemStateManager.INSTANCE.isHasShowPurchaseInfoBar(articleItem.getArticleId());
        // A purchase flag of 1 is recorded in the state manager first, so the isPurchased query
        // below sees it and the row stays purchased on later binds.
        if (articleItem.getPurchased() == 1) {
            VideoCourseItemStateManager.INSTANCE.stashVideoCoursePurchasedState(String.valueOf(articleItem.getArticleId()));
        }
        boolean isPurchased = VideoCourseItemStateManager.INSTANCE.isPurchased(String.valueOf(articleItem.getArticleId()));
        // A trial overlay is possible only for an unpurchased item that has a preview link; this
        // flag is captured by the start and completion listeners built below.
        final boolean isCanAddTryPlayVideoView = !isPurchased && !TextUtils.isEmpty(prevideolink);
        // The share button is only made visible when a preview link exists; its click handler is
        // attached in every case.
        if (!TextUtils.isEmpty(prevideolink)) {
            viewHolder.shareIm.setVisibility(View.VISIBLE);
        }
        viewHolder.shareIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCoursePresenter.showShare(articleItem);
            }
        });
        // The "more" tag needs both a tag name on the item and source set to "SHARE_TAP" through
        // setSource, so setSource must run before rows bind for the tag to appear.
        if (!TextUtils.isEmpty(articleItem.getMoreTagName()) && "SHARE_TAP".equals(source)) {
            viewHolder.videoMoreTagView.setVisibility(View.VISIBLE);
            TextView tag = (TextView)viewHolder.videoMoreTagView.findViewById(R.id.video_more_tag_tv);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Spannable videoMoreTagSpannable0 = SpannedCompat.getSpannable("更多 ", 12, "#333333", false);
            // Only the middle span takes the item's own colour, converted from its rgb value by
            // ColorUtil; the text around it uses fixed dark grey.
            Spannable videoMoreTagSpannable1 = SpannedCompat.getSpannable(articleItem.getMoreTagName(), 12, ColorUtil.INSTANCE.transformColor(articleItem.getRgb()), false);
            Spannable videoMoreTagSpannable2 = SpannedCompat.getSpannable(" 相关视频课", 12, "#333333", false);
            builder.append(videoMoreTagSpannable0).append(videoMoreTagSpannable1).append(videoMoreTagSpannable2);
            tag.setText(builder);
        }
        viewHolder.videoMoreTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logVideoRecommend(context, String.valueOf(articleItem.getArticleId()));
                videoCoursePresenter.gotoTopicPurchaseVideos(articleItem);
            }
        });
        viewHolder.videoPlayerRootView.setVisibility(View.VISIBLE);
        viewHolder.desc.setText(articleItem.getDesc());
        viewHolder.videoLableTv.setText(articleItem.getLableName());
        viewHolder.videoLableTv.setVisibility(View.VISIBLE);
        viewHolder.videoPlayer.setNeedAuto(false);
        viewHolder.videoPlayer.setAddReadHistory(false);
        viewHolder.videoPlayer.setIgnoreTopContainer(true);
        viewHolder.videoPlayer.startButton.setVisibility(View.VISIBLE);
        // The purchase cover is restored at bind time when this article's info bar was shown on an
        // earlier bind and it is still unpurchased. This keeps the cover when a row scrolls out
        // and back.
        if (isShowedPurchaseInfo && !isPurchased) {// 显示购买等信息
            this.addVideoCoverView(viewHolder, articleItem, false, isCanAddTryPlayVideoView);
        }
        // Player data and listeners are set only for items with a non-empty picture list.
        // addVideoCoverView and addTryPlayVideoView both read the first entry of that list, so
        // they depend on this.
        if (ParseUtil.listNotNull(articleItem.getPicList())) {
            viewHolder.videoPlayer.positionInList = position;
            viewHolder.videoPlayer.setOnHeadRefreshListener(new VideoInstanceHeadRefreshListener(viewHolder));
            // Each listener captures this holder together with the flags computed during this
            // bind, so a callback acts on the row as it was bound here.
            viewHolder.videoPlayer.setData("from_video_course", catId, new VideoInstanceAutoCompleteListener(viewHolder, articleItem, isCanAddTryPlayVideoView), true, articleItem, articleItem.getProperty().getLevel(), 1, new VideoInstanceStartListener(viewHolder, articleItem, isShowedPurchaseInfo, isCanAddTryPlayVideoView));
        }
        return convertView;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Shows the trial banner with the preview duration and a highlighted purchase word. After 5000
     * ms the banner content is swapped for a second layout. Tapping it opens the cover and resumes
     * playback.
     */
    private void addTryPlayVideoView(final VideoCourseItemHolder viewHolder, final ArticleItem articleItem) {
        viewHolder.videoTryPlayTipRootView.setVisibility(View.VISIBLE);
        viewHolder.videoTryPlayTipRootView.removeAllViews();
        String picListTryPlayTime = articleItem.getPicList().get(0).getPrevideotime();
        // The cover root is passed only to supply layout params; attachToRoot is false because the
        // view is added to the tip root below.
        View view = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item, viewHolder.videoCoverRootView, false);
        TextView videoTryPlayTipTv = (TextView) view.findViewById(R.id.video_try_play_tip_tv);
        viewHolder.videoTryPlayTipRootView.addView(view);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable spannable = SpannedCompat.getSpannable("试看" + picListTryPlayTime + "精彩内容，观看完整版请 ", 12, "#ffffff", false);
        Spannable spannable1 = SpannedCompat.getSpannable("购买", 12, "#f8b444", false);
        builder.append(spannable).append(spannable1);
        videoTryPlayTipTv.setText(builder);
        // The delayed swap clears whatever the tip root holds at that moment and inflates the
        // alternate tip layout in its place.
        viewHolder.videoTryPlayTipRootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                viewHolder.videoTryPlayTipRootView.removeAllViews();
                View view = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item1, viewHolder.videoCoverRootView, false);
                viewHolder.videoTryPlayTipRootView.addView(view);
            }
        }, 5000);
        viewHolder.videoTryPlayTipRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters on a tap. The cover is drawn with the trial-retry button, the
                // article is marked as having shown its info bar, the tip is hidden, and then the
                // start button is clicked programmatically.
                addVideoCoverView(viewHolder, articleItem, false, true);
                VideoCourseItemStateManager.INSTANCE.stashPurchaseShowedInfoBar(articleItem.getArticleId());
                viewHolder.videoTryPlayTipRootView.setVisibility(View.GONE);
                viewHolder.videoPlayer.startButton.performClick();
            }
        });

    }

    /**
     * Rebuilds the purchase overlay from scratch on every call by clearing the cover root first.
     * isVideoPlayComplete only picks the retry label; isTryPlayVideo decides whether the retry
     * button is visible.
     */
    private void addVideoCoverView(final VideoCourseItemHolder viewHolder, final ArticleItem articleItem, boolean isVideoPlayComplete, boolean isTryPlayVideo) {
        viewHolder.videoCoverRootView.removeAllViews();
        viewHolder.videoCoverRootView.setVisibility(View.VISIBLE);
        viewHolder.videoLableTv.setVisibility(View.INVISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.video_course_cover_layout, viewHolder.videoCoverRootView, false);
        RelativeLayout videoControlView = (RelativeLayout) view.findViewById(R.id.direct_purchase_content_view);
        TextView mdirectPurchaseTv = (TextView) view.findViewById(R.id.direct_purchase_video_tv);
        TextView mVipPurchaseTv = (TextView) view.findViewById(R.id.vip_purchase_video_tv);
        TextView mVideoTimeTv = (TextView) view.findViewById(R.id.video_total_time_tv);
        TextView mVipPurchaseDiscountTagTv = (TextView) view.findViewById(R.id.vip_purchase_discount_tag_tv);
        View mRetryPlayTv = (View) view.findViewById(R.id.retry_play_view);
        TextView mRetryPlayTitleTv = (TextView) mRetryPlayTv.findViewById(R.id.retry_play_tv);
        LinearLayout.LayoutParams videoCoverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewHolder.videoCoverRootView.addView(view, videoCoverParams);
        // Both purchase buttons start hidden and without listeners; the VIP and non-VIP branches
        // below turn back on only the ones they use.
        mdirectPurchaseTv.setVisibility(View.GONE);
        mVipPurchaseTv.setVisibility(View.GONE);
        mdirectPurchaseTv.setOnClickListener(null);
        mVipPurchaseTv.setOnClickListener(null);
        final String articleIdStr = String.valueOf(articleItem.getArticleId());
        final String pid = articleItem.getPid();
        String picListTime = articleItem.getPicList().get(0).getVideoTime();
        // An empty video time hides the duration text but keeps its space, since INVISIBLE is used
        // rather than GONE.
        if (TextUtils.isEmpty(picListTime)) {
            mVideoTimeTv.setVisibility(View.INVISIBLE);
        } else {
            mVideoTimeTv.setVisibility(View.VISIBLE);
            mVideoTimeTv.setText(picListTime);
        }
        if (isTryPlayVideo) {
            mRetryPlayTv.setVisibility(View.VISIBLE);
        } else {
            mRetryPlayTv.setVisibility(View.INVISIBLE);
        }
        // After a completed trial the label is the "again" wording; a trial cut short gets the
        // "continue" wording.
        mRetryPlayTitleTv.setText(isVideoPlayComplete ? "重新试看" : "继续试看");
        mRetryPlayTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts playback through the start button, removes the cover and shows
                // the trial tip again.
                viewHolder.videoPlayer.startButton.performClick();
                viewHolder.videoCoverRootView.removeAllViews();
                viewHolder.videoCoverRootView.setVisibility(View.GONE);
                viewHolder.videoTryPlayTipRootView.setVisibility(View.VISIBLE);
            }
        });
        // Prices are stored in cents. A whole yuan amount drops its decimals: a VIP price of 1990
        // gives 19.9 and is shown as "19.9", while 2000 gives 20.0, equals its floor, and is shown
        // as "20".
        final float vipPurchasePriceFloat = articleItem.getVipPrice() / 100f;
        String vipPurchasePrice = vipPurchasePriceFloat > (float) Math.floor(vipPurchasePriceFloat) ? String.valueOf(vipPurchasePriceFloat) : String.valueOf(((int) vipPurchasePriceFloat));
        float directPurchasePriceFloat = articleItem.getNormalPrice() / 100f;
        String directPurchasePrice = directPurchasePriceFloat > (float) Math.floor(directPurchasePriceFloat) ? String.valueOf(directPurchasePriceFloat) : String.valueOf(((int) directPurchasePriceFloat));
        mVipPurchaseDiscountTagTv.setVisibility(View.GONE);// 折扣标签
        // VIP users get a single button that combines the sale info with the VIP price.
        if (videoCoursePresenter.isVipUser()) {// 会员用户
            mdirectPurchaseTv.setText(articleItem.getSaleinfo() + "，去支付" + vipPurchasePrice + "元");
            mdirectPurchaseTv.setVisibility(View.VISIBLE);
            mdirectPurchaseTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.logVideoVipBuy(context, String.valueOf(articleItem.getArticleId()));
                    // A positive VIP price opens the presenter's purchase window. A VIP price of
                    // zero goes straight to the zero-money purchase with this holder.
                    if (vipPurchasePriceFloat > 0) {
                        videoCoursePresenter.popVideoPurchaseWindow(articleIdStr);
                    } else {
                        videoCoursePresenter.payOMonenyPurchase(pid, articleIdStr, viewHolder);
                    }
                }
            });
        } else {
            // Non-VIP users see the direct price and a VIP offer. Both buttons send users without
            // stored login info to LoginActivity; this needs the context to be an Activity,
            // because it is cast without a check.
            mdirectPurchaseTv.setText(directPurchasePrice + "元购买此视频");
            mVipPurchaseTv.setText("开通VIP 立享" + vipPurchasePrice + "元购");
            mdirectPurchaseTv.setVisibility(View.VISIBLE);
            mdirectPurchaseTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.logVideoBuy(context, String.valueOf(articleItem.getArticleId()));
                    if (SlateDataHelper.getUserLoginInfo(context) == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    } else {
                        videoCoursePresenter.popVideoPurchaseWindow(articleIdStr);
                    }
                }
            });
            mVipPurchaseTv.setVisibility(View.VISIBLE);
            mVipPurchaseTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.logVideoVipOpen(context, pid);
                    if (SlateDataHelper.getUserLoginInfo(context) == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    } else {
                        videoCoursePresenter.gotoVipOpenActivity();
                    }
                }
            });

            // The discount tag is shown only when the item has VIP package text; its visibility
            // then sets the control panel height below.
            String vipPackageInfo = articleItem.getVippackageinfo();
            if (!TextUtils.isEmpty(vipPackageInfo)) {
                mVipPurchaseDiscountTagTv.setVisibility(View.VISIBLE);
                mVipPurchaseDiscountTagTv.setText(vipPackageInfo);
            }
            // vip套餐和非vip套餐的价格一样时，不展示VIP的按钮
            if (vipPurchasePrice.equals(directPurchasePrice)) {
                mVipPurchaseTv.setVisibility(View.GONE);
            }
        }
        // The cast requires the control view's parent to be a FrameLayout. The panel is 50 dp tall
        // when the discount tag is visible and 40 dp otherwise, converted through the presenter.
        FrameLayout.LayoutParams controlViewParams = (FrameLayout.LayoutParams) videoControlView.getLayoutParams();
        if (controlViewParams != null) {
            if (mVipPurchaseDiscountTagTv.getVisibility() == View.VISIBLE) {
                controlViewParams.height = videoCoursePresenter.dip2px(context, 50f);
            } else {
                controlViewParams.height = videoCoursePresenter.dip2px(context, 40f);
            }
            videoControlView.setLayoutParams(controlViewParams);
        }
    }

    /**
     * 视频开始播放时的监听器
     */
    private class VideoInstanceStartListener implements FullVideoView.OnVideoStartListener {

        /**
         * Holder, item and the two flags captured at bind time. onHasLevel reads them when
         * playback is requested.
         */
        private VideoCourseItemHolder viewHolder;
        private ArticleItem articleItem;
        private boolean isShowedPurchaseInfo;
        private boolean isCanAddTryPlayVideoView;

        public VideoInstanceStartListener(VideoCourseItemHolder viewHolder, final ArticleItem articleItem, boolean isShowedPurchaseInfo, boolean isCanAddTryPlayVideoView) {
            this.viewHolder = viewHolder;
            this.articleItem = articleItem;
            this.isShowedPurchaseInfo = isShowedPurchaseInfo;
            this.isCanAddTryPlayVideoView = isCanAddTryPlayVideoView;
        }

        /**
         * When both prices are zero, playback starts through the presenter, or login is requested
         * first if no login info is stored. Otherwise a VIP user with a zero VIP price buys at
         * zero cost. A previewable item shows the trial tip. Any other item shows the purchase
         * cover once and records that, so later binds restore it.
         */
        @Override
        public void onHasLevel(boolean hasLevel) {
            final String articleIdStr = String.valueOf(articleItem.getArticleId());
            final String pid = articleItem.getPid();
            if (articleItem.getVipPrice() == 0 && articleItem.getNormalPrice() == 0) {
                if (SlateDataHelper.getUserLoginInfo(context) == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    videoCoursePresenter.startVideo(pid, articleIdStr, viewHolder);
                }
            } else {
                if (videoCoursePresenter.isVipUser() && articleItem.getVipPrice() == 0) {// 会员免费
                    videoCoursePresenter.payOMonenyPurchase(pid, articleIdStr, viewHolder);
                } else {
                    if (isCanAddTryPlayVideoView) {
                        addTryPlayVideoView(viewHolder, articleItem);
                    } else {
                        if (!isShowedPurchaseInfo) {
                            addVideoCoverView(viewHolder, articleItem, false, false);
                            VideoCourseItemStateManager.INSTANCE.stashPurchaseShowedInfoBar(articleItem.getArticleId());
                        }
                    }
                }
            }
        }
    }

    /**
     * videoView播放完成时的监听器
     */
    private class VideoInstanceAutoCompleteListener implements VideoAutoCompleteListener {

        /**
         * The completion flag is captured at bind, so completion only shows a cover for rows that
         * were trial-eligible when bound.
         */
        private VideoCourseItemHolder viewHolder;
        private ArticleItem articleItem;
        private boolean isCanAddTryPlayVideoView;

        public VideoInstanceAutoCompleteListener(VideoCourseItemHolder viewHolder, final ArticleItem articleItem, boolean isCanAddTryPlayVideoView) {
            this.viewHolder = viewHolder;
            this.articleItem = articleItem;
            this.isCanAddTryPlayVideoView = isCanAddTryPlayVideoView;
        }

        @Override
        public void onVideoAutoComplete() {
            // The label returns when playback ends, whether or not a cover follows.
            viewHolder.videoLableTv.setVisibility(View.VISIBLE);
            if (isCanAddTryPlayVideoView) {// 试看结束，添加蒙层，展示购买
                // Passing true for completion gives the cover its "again" retry label.
                addVideoCoverView(viewHolder, articleItem, true, true);
            }
        }
    }

    /**
     * videoView头部刷新的监听器
     */
    private class VideoInstanceHeadRefreshListener implements FullVideoView.OnHeadRefreshListener {

        /**
         * Holds only the row holder, because a head refresh just needs to hide that row's label.
         */
        private VideoCourseItemHolder viewHolder;

        public VideoInstanceHeadRefreshListener(VideoCourseItemHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onRefresh(boolean isStartRefresh) {
            // Hidden with INVISIBLE, so the label keeps its layout space while the player
            // refreshes its header.
            viewHolder.videoLableTv.setVisibility(View.INVISIBLE);
        }
    }
}
