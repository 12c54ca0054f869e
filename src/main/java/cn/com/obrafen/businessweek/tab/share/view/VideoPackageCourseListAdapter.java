/*
 * Binds a presenter-supplied list of course articles to list rows that show either a video-series
 * card or an inline video player with purchase overlays. getView reads each item's property type.
 * Type 22 takes the series path: a cover image scaled to screen width, a price and buy/open-web
 * actions. Any other type wires the FullVideoView, whose start and release callbacks route through
 * free, VIP and paid checks to the presenter, the login screen or cover views built by the private
 * helpers. Purchase and "info bar already shown" flags are read from and stashed into the
 * VideoCourseItemStateManager singleton by article id, so they outlive row recycling.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.presenter.VideoPackageCoursePresenter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.VideoCourseItemStateManager;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.DeviceInfo;
import cn.com.ralrinix.LoginActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class VideoPackageCourseListAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult whenever an unauthenticated user taps play on
     * a free course or taps the buy button on a cover.
     */
    public static final int REQUEST_CODE_LOGIN = 17;

    /**
     * Taken from the presenter at construction and never reassigned here, so getCount and getView
     * read whatever that reference currently holds.
     */
    private List<ArticleItem> articleItems;
    private VideoPackageCoursePresenter videoCoursePresenter;
    /**
     * Cast to Activity before startActivityForResult, so passing a non-Activity context fails with
     * a ClassCastException on the login paths.
     */
    private Context context;//Activty的Context
    private boolean firstIn = true;
    /**
     * Passed unchanged to each row's video player in setData.
     */
    private String catId;

    private String source;

    /**
     * The data list comes from videoCoursePresenter.getDatas(), so a null presenter throws here.
     */
    public VideoPackageCourseListAdapter(String catId, VideoPackageCoursePresenter videoCoursePresenter, Context context, OnVideoReleaseListener videoAutoCompleteListener) {
        this.catId = catId;
        this.context = context;
        this.articleItems = videoCoursePresenter.getDatas();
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

    /**
     * Inflates or recycles a row, then resets and rebinds every part of it, because a recycled
     * holder may carry another item's visibility, listeners and cover views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItem articleItem = articleItems.get(position);
        VideoCourseItemHolder holder;
        View view = null;
        // A new row inflates with a null parent, and its holder is stored as the view tag so later
        // recycled calls can fetch it back with getTag.
        if (convertView == null) {
            holder = new VideoCourseItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_package_video_course, null);
            holder.initViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (VideoCourseItemHolder) convertView.getTag();
            view = convertView;
        }
        // Runs before any binding so both the series and the player branches start from a clean
        // holder, whichever branch the recycled row last used.
        holder.resetViewHolder();
        holder.articleItem = articleItem;
        holder.desc.setText(articleItem.getSubcat());
        holder.title.setText(articleItem.getTitle());
        //是否是视频集
        int type = articleItem.getProperty() != null ? articleItem.getProperty().getType() : 0;
        // Items without a property default to type 0 and take the player branch.
        if (type == 22) {//视频集
            //显示视频集信息
            holder.videoSerialLl.setVisibility(View.VISIBLE);
            //标题
            holder.videoSerialTitle.setText(articleItem.getTitle());
            // Without pictures, no cover is requested and videoSerialIm keeps whatever visibility
            // resetViewHolder left.
            if (ListUtils.isNotEmpty(articleItem.getPicList())) {
                holder.videoSerialIm.setVisibility(View.VISIBLE);
                //加载封面图，按屏幕宽度等比缩放
                ImageLoader.getInstance().loadImage(articleItem.getPicList().get(0).getUrl(), DeviceInfo
                        .createDisplayOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The load is asynchronous, so the row may have been recycled for another
                        // item by the time it completes; comparing holder.articleItem with the
                        // captured item drops stale bitmaps, and the size checks keep the division
                        // below from using zero.
                        if (holder.articleItem != articleItem || loadedImage==null  || loadedImage.getWidth() <=0 || loadedImage.getHeight() <=0) {
                            return;
                        }
                        // The height keeps the image's aspect ratio at full screen width: a
                        // 1200x800 bitmap gives ratio 1.5, and with SlateApplication.width 1080
                        // the view becomes 1080x720. FIT_XY then fills exactly that box.
                        float radio =  loadedImage.getWidth() /(float) loadedImage.getHeight();
                        float newW = SlateApplication.width;
                        float newH = newW/radio;

                        // The cast assumes the image's parent is a LinearLayout. If it has no
                        // layout params yet, the bitmap is not shown.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.videoSerialIm.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = (int)newW;
                            layoutParams.height = (int)newH;
                            holder.videoSerialIm.setLayoutParams(layoutParams);
                            holder.videoSerialIm.setImageBitmap(loadedImage);
                            holder.videoSerialIm.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            // Only the text is set here. Which price views are visible is decided at the end of
            // getView from the purchase state.
            setSerialPriceTv(holder,articleItem);
            holder.videoSerialSubTitleLl.setVisibility(View.VISIBLE);
            holder.videoSerialSubTitle.setText(articleItem.getDesc());
            // The listener captures this call's articleItem, and each bind replaces it so that a
            // recycled row never buys the previous item.
            holder.videoSerialPriceInfoIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //购买
                    String articleId = String.valueOf(articleItem.getArticleId());
                    videoCoursePresenter.popVideoPurchaseWindow(articleId, articleItem.getPid());
                }
            });

        } else {
            holder.videoTitleLl.setVisibility(View.VISIBLE);
            holder.videoPlayerRootView.setVisibility(View.VISIBLE);
        }
        // Empty or null means there is no preview clip, which disables both try-play and the share
        // icon.
        String prevideolink = videoCoursePresenter.getPrevideolink(articleItem);

        boolean isShowedPurchaseInfo = VideoCourseItemStateManager.INSTANCE.isHasShowPurchaseInfoBar(articleItem.getArticleId());

        boolean isCanAddTryPlay = false;
        // Stashing happens before the isPurchased lookup so that the lookup sees this item's
        // server flag on the same bind.
        if (articleItem.getPurchased() == 1) {//标记缓存当前视频已经购买过了
            VideoCourseItemStateManager.INSTANCE.stashVideoCoursePurchasedState(String.valueOf(articleItem.getArticleId()));
        }
        boolean isPurchased = VideoCourseItemStateManager.INSTANCE.isPurchased(String.valueOf(articleItem.getArticleId()));

        // Try-play is offered only when the item is unpurchased and has a preview link. For
        // example, purchased=0 with a non-empty link gives true, and purchased=1 gives false.
        if (!isPurchased && !TextUtils.isEmpty(prevideolink)) {
            isCanAddTryPlay = true;
        }
        // The share icon may be absent from the layout, hence the null checks here and below.
        if (!TextUtils.isEmpty(prevideolink) && holder.shareIm != null) {
            holder.shareIm.setVisibility(View.VISIBLE);
        }
        if (holder.shareIm != null){
            holder.shareIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoCoursePresenter.showShare(articleItem);
                }
            });
        }
        // The whole series block and its cover image both open the item's web URL through
        // LinkRouter.
        holder.videoSerialLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到Web页面
                String webUrl = articleItem.getWeburl();
                LinkRouter.openLink(context,webUrl,true,"",true);
            }
        });
        holder.videoSerialIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到Web页面
                String webUrl = articleItem.getWeburl();
                LinkRouter.openLink(context,webUrl,true,"",true);
            }
        });
        //从课程进入视频页面的播放器
        holder.videoPlayer.setNeedAuto(false);
        // Player flags are set on every bind, since the player instance is reused across recycled
        // rows.
        holder.videoPlayer.setAddReadHistory(false);
        holder.videoPlayer.setIgnoreTopContainer(true);
        holder.videoPlayer.startButton.setVisibility(View.VISIBLE);
        if(type!=22) {
            // Restores the purchase cover for an unpurchased item whose info bar was already
            // shown, so scrolling back does not lose it. The false argument labels the retry
            // button "继续试看".
            if (isShowedPurchaseInfo && !isPurchased) {
                addVideoCoverView(holder, articleItem, false, isCanAddTryPlay);
            }

            // Player callbacks are wired only when the item has pictures, because the cover
            // helpers read getPicList().get(0).
            if (ListUtils.isNotEmpty(articleItem.getPicList())) {
                holder.videoPlayer.positionInList = position;
                // Copied to a local so the anonymous listeners below capture this row's holder.
                VideoCourseItemHolder viewHolder = holder;
                holder.videoPlayer.setOnHeadRefreshListener(new FullVideoView.OnHeadRefreshListener() {
                    @Override
                    public void onStateChanged(boolean isStartRefresh) {
                        viewHolder.videoLableTv.setVisibility(View.INVISIBLE);
                    }
                });
                // Frozen copy of isCanAddTryPlay for use inside the callbacks.
                final boolean isCanAddTryPlayVideoView = isCanAddTryPlay;
                // getProperty().getLevel() assumes a non-null property on this path. The release
                // listener puts the label back, and when try-play applies it overlays a cover
                // whose retry button reads "重新试看".
                holder.videoPlayer.setData("from_video_course", catId, new OnVideoReleaseListener() {
                    @Override
                    public void onRelease() {
                        viewHolder.videoLableTv.setVisibility(View.VISIBLE);

                        if (isCanAddTryPlayVideoView) {
                            addVideoCoverView(viewHolder, articleItem, true, true);
                        }
                    }
                }, true, articleItem, articleItem.getProperty().getLevel(), 1, new FullVideoView.OnVideoStartListener() {

                    @Override
                    public void onVideoStart(boolean isStart) {
                        String articleId = String.valueOf(articleItem.getArticleId());
                        String pid = articleItem.getPid();
                        // A course counts as free only when both the VIP and the normal price are
                        // 0. A free course requires login before the presenter starts playback.
                        if (articleItem.getVipPrice() == 0 && articleItem.getNormalPrice() == 0) {
                            //免费视频课程
                            if (UserUtils.getLoginUser(context) == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                            } else {
                                videoCoursePresenter.startVideo(pid, articleId, viewHolder);
                            }

                        } else {

                            // For VIP users a course with VIP price 0 goes to the presenter's VIP
                            // purchase call, and the return skips the paid-course overlays.
                            if (videoCoursePresenter.isVipUser() && articleItem.getVipPrice() == 0) {//VIP用户 且当前视频课程不单独收费的 处理购买
                                videoCoursePresenter.payOMonenyPurchase(pid, articleId, viewHolder);
                                return;
                            }

                            //付费视频课程且还没购买
                            if (isCanAddTryPlayVideoView) {//添加试看提示
                                // A preview clip shows the try-play tip. Without one, the purchase
                                // cover appears once, and the stashed flag keeps it from being
                                // rebuilt on later starts.
                                addTryPlayVideoView(viewHolder, articleItem);
                            } else if (!isShowedPurchaseInfo) {
                                addVideoCoverView(viewHolder, articleItem, false, false);
                                VideoCourseItemStateManager.INSTANCE.stashPurchaseShowedInfoBar(articleItem.getArticleId());
                            }
                        }
                    }
                });
            }

        }else {
            // On the series branch, purchase state decides between price-plus-buy views and the
            // bought label.
            if(isPurchased) {
            holder.videoSerialPriceInfoTv.setVisibility(View.GONE);
            holder.videoSerialPriceInfoIm.setVisibility(View.GONE);
            holder.videoSerialBuyedTv.setVisibility(View.VISIBLE);
        }else {
            holder.videoSerialPriceInfoTv.setVisibility(View.VISIBLE);
            holder.videoSerialPriceInfoIm.setVisibility(View.VISIBLE);
            holder.videoSerialBuyedTv.setVisibility(View.GONE);
        }
        }

        return view;
    }

    /**
     * Stores the value in the source field.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Shows a tip built from the first picture's preview duration, swaps it for a second layout
     * after 5000 ms, and turns the whole tip area into a button that opens the purchase cover.
     */
    private void addTryPlayVideoView(final VideoCourseItemHolder viewHolder, final ArticleItem articleItem) {
        viewHolder.videoTryPlayTipRootView.setVisibility(View.VISIBLE);
        // Clears any earlier tip so that repeated starts leave just one.
        viewHolder.videoTryPlayTipRootView.removeAllViews();
        // Requires a non-empty picture list. getView only wires this path when getPicList() is not
        // empty.
        String preVideoTime = articleItem.getPicList().get(0).getPrevideotime();
        View tipView = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item, viewHolder.videoCoverRootView, false);
        TextView tipTextView = tipView.findViewById(R.id.video_try_play_tip_tv);
        viewHolder.videoTryPlayTipRootView.addView(tipView);
        SpannableStringBuilder videoTryPlayTipSpannableStringBuilder = new SpannableStringBuilder();
        // The duration string sits inside white text, followed by a gold "购买" span, both at size
        // 12.
        Spannable spannable = SpannableHelper.createSpannable("试看" + preVideoTime + "精彩内容，观看完整版请 ", 12, "#ffffff", false);
        Spannable buySpannable = SpannableHelper.createSpannable("购买", 12, "#f8b444", false);
        videoTryPlayTipSpannableStringBuilder.append(spannable).append(buySpannable);
        tipTextView.setText(videoTryPlayTipSpannableStringBuilder);

        // The delayed swap runs even if the row has been rebound meanwhile, so it replaces
        // whatever tip the container then holds.
        viewHolder.videoTryPlayTipRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHolder.videoTryPlayTipRootView.removeAllViews();
                View tipView = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item1, viewHolder.videoCoverRootView, false);
                viewHolder.videoTryPlayTipRootView.addView(tipView);
            }
        }, 5000);
        // A tap shows the cover with its retry button visible, records that the info bar was
        // shown, hides the tip, then clicks the player's start button.
        viewHolder.videoTryPlayTipRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVideoCoverView(viewHolder, articleItem, false, true);
                VideoCourseItemStateManager.INSTANCE.stashPurchaseShowedInfoBar(articleItem.getArticleId());
                viewHolder.videoTryPlayTipRootView.setVisibility(View.GONE);
                viewHolder.videoPlayer.startButton.performClick();
            }
        });
    }

    /**
     * Prices arrive in hundredths and are shown with a ¥ sign. VIP users see the VIP price, and
     * everyone else sees the normal price.
     */
    private void setSerialPriceTv(final VideoCourseItemHolder viewHolder, final ArticleItem articleItem) {
        float vipPrice = articleItem.getVipPrice() / (float) 100;
        // Whole amounts drop the decimal: 2000 gives 20.0, which equals its floor, so "20" is
        // shown, while 1990 gives 19.9, which stays "19.9".
        String vipString = vipPrice > (float)Math.floor(vipPrice) ? String.valueOf(vipPrice) : String.valueOf((int)vipPrice);
        float normalPrice = articleItem.getNormalPrice() / (float) 100;
        String normalString = normalPrice > (float) Math.floor(normalPrice) ? String.valueOf(normalPrice) : String.valueOf((int)normalPrice);
        if (videoCoursePresenter.isVipUser()){
            viewHolder.videoSerialPriceInfoTv.setText("¥"+vipString);
        }  else {
            viewHolder.videoSerialPriceInfoTv.setText("¥"+normalString);
        }

    }


    /**
     * Rebuilds the purchase cover over the player. isCompleted only changes the retry label, and
     * isCanAddTryPlay decides whether the retry button is visible.
     */
    private void addVideoCoverView(final VideoCourseItemHolder viewHolder, final ArticleItem articleItem, boolean isCompleted, boolean isCanAddTryPlay) {

        // Removing old children first keeps repeated calls from stacking covers.
        viewHolder.videoCoverRootView.removeAllViews();
        viewHolder.videoCoverRootView.setVisibility(View.VISIBLE);
        viewHolder.videoLableTv.setVisibility(View.INVISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.package_video_course_cover_layout, viewHolder.videoCoverRootView, false);
        TextView directPurchaseTipTV = view.findViewById(R.id.direct_purchase_tip_tv);
        TextView directPurchaseVideoTV = view.findViewById(R.id.direct_purchase_video_tv);
        TextView videoTotalTimeTV = view.findViewById(R.id.video_total_time_tv);
        View retryPlayView = view.findViewById(R.id.retry_play_view);
        TextView retryPlayTv = retryPlayView.findViewById(R.id.retry_play_tv);
        LinearLayout.LayoutParams coverViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewHolder.videoCoverRootView.addView(view, coverViewLayoutParams);

        directPurchaseVideoTV.setVisibility(View.GONE);
        directPurchaseVideoTV.setOnClickListener(null);
        final String articleId = String.valueOf(articleItem.getArticleId());
        final String pid = articleItem.getPid();

        // An empty duration hides its text view but keeps its space, since the view is set
        // INVISIBLE rather than GONE.
        String videoTotalTime = articleItem.getPicList().get(0).getVideoTime();
        if (TextUtils.isEmpty(videoTotalTime)) {
            videoTotalTimeTV.setVisibility(View.INVISIBLE);
        } else {
            videoTotalTimeTV.setVisibility(View.VISIBLE);
            videoTotalTimeTV.setText(videoTotalTime);
        }

        // INVISIBLE rather than GONE keeps the cover's layout the same whether or not retry is
        // offered.
        if (isCanAddTryPlay) {
            retryPlayView.setVisibility(View.VISIBLE);
        } else {
            retryPlayView.setVisibility(View.INVISIBLE);
        }

        retryPlayTv.setText(isCompleted ? "重新试看" : "继续试看");

        // Retry restarts playback through the start button, removes the cover and shows the
        // try-play tip container again.
        retryPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.videoPlayer.startButton.performClick();
                viewHolder.videoCoverRootView.removeAllViews();
                viewHolder.videoCoverRootView.setVisibility(View.GONE);
                viewHolder.videoTryPlayTipRootView.setVisibility(View.VISIBLE);
            }
        });
        float originalPrice = articleItem.getNormalPrice() / (float) 100;
        String oldPrice = originalPrice > (float) Math.floor(originalPrice) ? String.valueOf(originalPrice) : String.valueOf((int)originalPrice);
        directPurchaseTipTV.setText(articleItem.getDesc());
        directPurchaseVideoTV.setText("立即购买");
        directPurchaseVideoTV.setVisibility(View.VISIBLE);
        directPurchaseVideoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before the login check, so it is recorded whether or not the
                // user is logged in.
                ActivityHelper.trackPurchaseClick(context, String.valueOf(articleItem.getArticleId()));
                if (UserUtils.getLoginUser(context) == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    videoCoursePresenter.popVideoPurchaseWindow(articleId, pid);
                }
            }
        });
    }
}
