/*
 * Binds each course entry in the presenter's article list to a list row, choosing between a
 * picture card with price and buy button (property type 22) and an inline video player for every
 * other type. Purchase and playback state come from ArticleReadCache: an entry counts as purchased
 * once its id is recorded through markArticleIdRead, and as played once markArticleRead has run
 * for it. Player callbacks decide, when playback starts or is released, whether to grant access
 * through the presenter, show a timed trial-play tip, or lay a purchase cover over the player.
 * Purchase actions go to the presenter or, without a logged-in user, to LoginActivity.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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

import androidx.annotation.RequiresApi;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoPackageCoursePresenter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ArticleReadCache;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Recycles row views through VideoCourseViewHolder, so every getView call must reset and rebind
 * every visibility and listener it touches.
 */
public class VideoCourseAdapter2 extends BaseAdapter {

    private Context context;
    private String catId;
    private VideoPackageCoursePresenter presenter;
    /**
     * Taken from the presenter once in the constructor, so the adapter reads whatever list object
     * the presenter returned at that moment.
     */
    private List<ArticleItem> articles;
    private boolean defaultFlag = true;
    private String source;
    /**
     * Request code for the login screen started from a purchase or start-play action; the hosting
     * Activity receives it in onActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 0x11;

    /**
     * The context must be an Activity wherever a login is needed, because those handlers cast it
     * to Activity to call startActivityForResult.
     */
    public VideoCourseAdapter2(String catId, VideoPackageCoursePresenter videoCoursePresenter, Context context, OnVideoReleaseListener readyListener) {
        this.catId = catId;
        this.context = context;
        articles = videoCoursePresenter.getArticles();
        this.presenter = videoCoursePresenter;
    }


    /**
     * Shows the trial-play tip strip over the player, built from the first picture's trial
     * duration followed by a highlighted action word in a second color. Expects a non-empty
     * picture list.
     */
    private void showTryPlayTip(final VideoCourseViewHolder holder, final ArticleItem item) {
        holder.tryPlayTipRootView.setVisibility(View.VISIBLE);
        holder.tryPlayTipRootView.removeAllViews();
        ArticleItem.Picture picture = (ArticleItem.Picture) item.getPicList().get(0);
        String prevideotime = picture.getPrevideotime();
        View view = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item, holder.coverRootView, false);
        TextView tipTv = view.findViewById(R.id.video_try_play_tip_tv);
        holder.tryPlayTipRootView.addView(view);
        SpannableStringBuilder msgSsb = new SpannableStringBuilder();
        Spannable msgSpannable = SpannableHelper.createSpannable("试看" + prevideotime + "精彩内容，观看完整版请 ", 12, "#ffffff", false);
        Spannable rightSpannable = SpannableHelper.createSpannable("购买", 12, "#f8b444", false);
        msgSsb.append(msgSpannable).append(rightSpannable);
        tipTv.setText(msgSsb);
        // After five seconds the first tip layout is swapped for the second one inside the same
        // container.
        holder.tryPlayTipRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.tryPlayTipRootView.removeAllViews();
                View view1 = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item1, holder.coverRootView, false);
                holder.tryPlayTipRootView.addView(view1);
            }
        }, 5 * 1000);

        // Tapping the tip opens the purchase cover in trial mode, marks the entry as played, hides
        // the tip and restarts playback through the player's start button.
        holder.tryPlayTipRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseCover(holder, item, false, true);
                ArticleReadCache.INSTANCE.markArticleRead(item.getArticleId());
                holder.tryPlayTipRootView.setVisibility(View.GONE);
                holder.videoPlayer.startButton.performClick();
            }
        });
    }

    /**
     * Replaces the cover container's content with a purchase panel: description, total duration
     * from the first picture, a retry-trial button when isTryPlayVideo is true, and a buy button.
     * hasPlayedOver only selects the retry label text. Expects a non-empty picture list.
     */
    private void showPurchaseCover(final VideoCourseViewHolder holder, final ArticleItem articleItem, boolean hasPlayedOver, boolean isTryPlayVideo) {
        // Clearing first keeps repeated calls on a recycled row from stacking several cover
        // panels.
        holder.coverRootView.removeAllViews();
        holder.coverRootView.setVisibility(View.VISIBLE);
        holder.labelText.setVisibility(View.INVISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.package_video_course_cover_layout, holder.coverRootView, false);
        TextView tipTextView = view.findViewById(R.id.direct_purchase_tip_tv);
        TextView factText = view.findViewById(R.id.direct_purchase_video_tv);
        TextView totalTime = view.findViewById(R.id.video_total_time_tv);
        View retryPlayView = view.findViewById(R.id.retry_play_view);
        TextView retryPlayTv = retryPlayView.findViewById(R.id.retry_play_tv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.coverRootView.addView(view, layoutParams);
        factText.setVisibility(View.GONE);
        factText.setOnClickListener(null);
        final String articleId = String.valueOf(articleItem.getArticleId());
        final String id = articleItem.getPid();
        ArticleItem.Picture picture = (ArticleItem.Picture) articleItem.getPicList().get(0);
        String videoTime = picture.getVideoTime();
        if (TextUtils.isEmpty(videoTime)) {
            totalTime.setVisibility(View.INVISIBLE);
        } else {
            totalTime.setVisibility(View.VISIBLE);
            totalTime.setText(videoTime);
        }
        // INVISIBLE rather than GONE keeps the retry button's space in the layout when trials are
        // not offered.
        if (isTryPlayVideo) {
            retryPlayView.setVisibility(View.VISIBLE);
        } else {
            retryPlayView.setVisibility(View.INVISIBLE);
        }
        retryPlayTv.setText(hasPlayedOver ? "重新试看" : "继续试看");
        // Retrying restarts the player, removes the cover and shows the trial tip container again.
        retryPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.videoPlayer.startButton.performClick();
                holder.coverRootView.removeAllViews();
                holder.coverRootView.setVisibility(View.GONE);
                holder.tryPlayTipRootView.setVisibility(View.VISIBLE);
            }
        });

        float totalNormalPrice = articleItem.getNormalPrice() / 100f;
        String totalNormalPriceStr = totalNormalPrice > (float) Math.floor(totalNormalPrice) ? String.valueOf(totalNormalPrice) : String.valueOf((int) totalNormalPrice);
        tipTextView.setText(articleItem.getDesc());
        factText.setText("立即购买");
        factText.setVisibility(View.VISIBLE);
        // Buying requires a logged-in user; without one the login screen opens for a result,
        // otherwise the presenter opens the purchase popup with the article id and pid.
        factText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.trackPurchaseClick(context, String.valueOf(articleItem.getArticleId()));
                if (UserUtils.getLoginUser(context) == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                } else {
                    presenter.openPurchasePop(articleId, id);
                }
            }
        });
    }

    /**
     * Shows the VIP price to VIP users and the normal price to everyone else. Prices are stored in
     * cents and divided by 100.
     */
    private void bindPrice(final VideoCourseViewHolder viewHolder, final ArticleItem articleItem) {
        float totalVipPrice = articleItem.getVipPrice() / 100f;
        // Whole amounts drop the decimal: 2000 cents gives 20.0, which is not above floor(20.0),
        // so the text is "20"; 1990 cents gives 19.9, above 19, so the text is "19.9".
        String totalVipPriceStr = totalVipPrice > (float) Math.floor(totalVipPrice) ? String.valueOf(totalVipPrice) : String.valueOf((int) totalVipPrice);

        float totalNormalPrice = articleItem.getNormalPrice() / 100f;
        String totalNormalPriceStr = totalNormalPrice > (float) Math.floor(totalNormalPrice) ? String.valueOf(totalNormalPrice) : String.valueOf((int) totalNormalPrice);
        if (presenter.isVip()) {
            viewHolder.serialPriceInfoText.setText("¥" + totalVipPriceStr);
        } else {
            viewHolder.serialPriceInfoText.setText("¥" + totalNormalPriceStr);
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    /**
     * Row ids are positions, so they are not stable across list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds one row; the type-22 card and the video player branch each set up only their own views
     * after resetViews clears the holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ArticleItem item = articles.get(position);
        View view;
        final VideoCourseViewHolder holder;
        // A new row is inflated with a null parent and its holder stored as the view tag; a
        // recycled row reuses the tag's holder.
        if (convertView == null) {
            holder = new VideoCourseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_package_video_course, null);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VideoCourseViewHolder) view.getTag();
        }
        // Resets the holder before binding so state left by the previous entry in a recycled row
        // does not carry over.
        holder.resetViews();
        // Storing the bound entry lets asynchronous callbacks check that the row still shows the
        // same item.
        holder.article = item;
        holder.desc.setText(item.getSubcat());
        holder.title.setText(item.getTitle());
        // An entry without a property object is treated as type 0 and goes through the video
        // player branch.
        final int type = item.getProperty() != null ? item.getProperty().getType() : 0;
        if (type == 22) {
            holder.serialView.setVisibility(View.VISIBLE);
            holder.serialTitle.setText(item.getTitle());
            if (ListUtils.isNotEmpty(item.getPicList())) {
                holder.serialImage.setVisibility(View.VISIBLE);
                final VideoCourseViewHolder finalHolder = holder;
                ImageLoader.getInstance().loadImage(((ArticleItem.Picture) item.getPicList().get(0)).getUrl(),
                        DeviceInfo.createDisplayOptions(), new ImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Images load asynchronously, so the bitmap is applied only if the
                                // holder still shows this item; a scrolled-away row that was
                                // rebound to another entry is skipped. Zero-size bitmaps are
                                // ignored to avoid dividing by zero.
                                if (finalHolder.article == item && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                                    // Scales to full screen width keeping the aspect ratio: a
                                    // 1200x600 bitmap gives ratio 2, so on a 1080-pixel-wide
                                    // screen the image is laid out at 1080x540.
                                    float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                    float imageWidth = SlateApplication.screenWidth;
                                    float imageHeight = imageWidth / ratio;
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) finalHolder.serialImage.getLayoutParams();
                                    if (layoutParams != null) {
                                        layoutParams.width = (int) imageWidth;
                                        layoutParams.height = (int) imageHeight;
                                        finalHolder.serialImage.setLayoutParams(layoutParams);
                                        finalHolder.serialImage.setImageBitmap(bitmap);
                                        finalHolder.serialImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }

                        });
            }
            bindPrice(holder, item);
            holder.serialSubTitleRoot.setVisibility(View.VISIBLE);
            holder.serialSubText.setText(item.getDesc());
            // The price icon opens the purchase popup directly, without the login check used by
            // the cover's buy button.
            holder.serialPriceInfoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String articleId = String.valueOf(item.getArticleId());
                    final String id = item.getPid();
                    presenter.openPurchasePop(articleId, id);
                }
            });
        } else {
            holder.titleRootView.setVisibility(View.VISIBLE);
            holder.videoRootView.setVisibility(View.VISIBLE);
        }
        // A non-empty trial link from the presenter is what makes a trial possible for this entry.
        String preVideoLink = presenter.getPreVideoLink(item);
        // Read before any playback in this bind, so it reflects whether the entry was marked
        // played on an earlier bind or callback.
        boolean hasPlayedOver = ArticleReadCache.INSTANCE.isArticleRead(item.getArticleId());
        // A server-side purchased flag of 1 is copied into the cache so that later checks,
        // including after the flag changes, see the entry as bought.
        if (item.getPurchased() == 1) {
            ArticleReadCache.INSTANCE.markArticleIdRead(String.valueOf(item.getArticleId()));
        }
        boolean hasPur = ArticleReadCache.INSTANCE.isArticleIdRead(String.valueOf(item.getArticleId()));
        // Trial mode applies only to entries that are not bought and have a trial link.
        boolean isTryPlayer = !hasPur && !TextUtils.isEmpty(preVideoLink);
        // The share image is optional in the row layout, hence the null checks.
        if (!TextUtils.isEmpty(preVideoLink) && holder.shareImage != null) {
            holder.shareImage.setVisibility(View.VISIBLE);
        }
        if (holder.shareImage != null) {
            holder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.showVideoPopup(item);
                }
            });
        }
        // The card and its image both open the entry's web URL through LinkRouter.
        holder.serialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weburl = item.getWeburl();
                LinkRouter.openLink(context, weburl, true, "", true);
            }
        });
        holder.serialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String weburl = item.getWeburl();
                LinkRouter.openLink(context, weburl, true, "", true);
            }
        });
        // Configures the player for list use: no autoplay, no read-history entry, top container
        // ignored, start button visible.
        holder.videoPlayer.setNeedAuto(false);
        holder.videoPlayer.setAddReadHistory(false);
        holder.videoPlayer.setIgnoreTopContainer(true);
        holder.videoPlayer.startButton.setVisibility(View.VISIBLE);

        // Type-22 cards swap the price and buy icon for the bought label once the entry is
        // purchased.
        if (type == 22) {
            if (hasPur) {
                holder.serialPriceInfoText.setVisibility(View.GONE);
                holder.serialPriceInfoImage.setVisibility(View.GONE);
                holder.serialBuyedText.setVisibility(View.VISIBLE);
            } else {
                holder.serialPriceInfoText.setVisibility(View.VISIBLE);
                holder.serialPriceInfoImage.setVisibility(View.VISIBLE);
                holder.serialBuyedText.setVisibility(View.GONE);
            }
        } else {
            //          如果播放完毕并且未购买
            if (hasPlayedOver && !hasPur) {
                // A played but unbought entry gets its purchase cover immediately on bind, so the
                // cover survives row recycling.
                showPurchaseCover(holder, item, false, isTryPlayer);
            }
            if (ListUtils.isNotEmpty(item.getPicList())) {
                // Tells the player which list position it belongs to.
                holder.videoPlayer.positionInList = position;
                final VideoCourseViewHolder finalHolder = holder;

                // While the player's header refreshes, the label is hidden; onRelease shows it
                // again.
                holder.videoPlayer.setOnHeadRefreshListener(new FullVideoView.OnHeadRefreshListener() {
                    @Override
                    public void onStateChanged(boolean isRefreshing) {
                        finalHolder.labelText.setVisibility(View.INVISIBLE);
                    }
                });
                // Copied into a final local so the anonymous listeners can capture it.
                final boolean finalIsTypePlayer1 = isTryPlayer;
                // On release a trial entry gets the purchase cover with the restart-trial label,
                // since the trial has been watched to its end or stopped.
                holder.videoPlayer.setData("from_video_course", catId, new OnVideoReleaseListener() {
                    @Override
                    public void onRelease() {
                        finalHolder.labelText.setVisibility(View.VISIBLE);
                        if (finalIsTypePlayer1) {
                            showPurchaseCover(finalHolder, item, true, true);
                        }
                    }
                }, true, item, item.getProperty().getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onVideoStart(boolean hasLevel) {
                        String articleId = String.valueOf(item.getArticleId());
                        final String id = item.getPid();
                        // Entries with both prices zero need only a logged-in user; the presenter
                        // then records access for the pid and article id.
                        if (item.getVipPrice() == 0 && item.getNormalPrice() == 0) {
                            if (UserUtils.getLoginUser(context) == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                            } else {
                                //获取权限
                                presenter.markArticlePaid(id, articleId, finalHolder);
                            }
                        } else {
                            // A VIP user with a zero VIP price is granted access through
                            // payArticle without seeing a purchase screen.
                            if (presenter.isVip() && item.getVipPrice() == 0) {
                                //获取权限
                                presenter.payArticle(id, articleId, finalHolder);
                            } else {
                                // Paid entries show the trial tip when a trial exists; otherwise
                                // the first start covers the player with the purchase panel and
                                // marks the entry played, so later binds show the cover directly.
                                if (finalIsTypePlayer1) {
                                    showTryPlayTip(finalHolder, item);
                                } else {
                                    if (!hasPlayedOver) {
                                        showPurchaseCover(finalHolder, item, false, false);
                                        ArticleReadCache.INSTANCE.markArticleRead(item.getArticleId());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Stores the source value on the adapter; getView does not read it.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
