/*
 * Binds a list of video course articles to list rows, each row holding a video player plus an
 * optional try-play tip and an optional purchase cover. getView recycles rows through
 * VideoCourseViewHolder and resets them. It then uses the preview link and ArticleReadCache to
 * decide whether the row is a free preview and whether the purchase cover shows at once. Player
 * callbacks do the rest: on start, free items go through login or purchase, previews get the
 * try-play tip and other items get the cover; on release, previews return to the cover. Pricing,
 * purchasing and navigation go through the shared VideoCoursePresenter, whose article list backs
 * the adapter.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import androidx.annotation.RequiresApi;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoCoursePresenter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ArticleReadCache;
import cn.com.obrafen.util.ColorParser;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;

import java.util.List;

/**
 * 视频课程 Adapter
 */
public class VideoCourseAdapter extends BaseAdapter {

    /**
     * Reference taken from presenter.getArticleItems() in the constructor and read on every
     * getCount, getItem and getView call, so changes to that list show up after
     * notifyDataSetChanged.
     */
    private List<ArticleItem> articleList;
    private boolean autoPlayEnabled = true;
    private String catId;
    /**
     * Compared with "SHARE_TAP" in getView to decide whether the related-courses tag may show;
     * while it is null (before setSource is called) the equals check is false and the tag stays
     * hidden.
     */
    private String source;
    private VideoCoursePresenter presenter;
    private Context context;
    /**
     * Request code for the login screen opened from the purchase, VIP and free-item paths; the
     * hosting Activity gets it back in its result callback.
     */
    public static final int REQUEST_LOGIN = 0x11;

    /**
     * context is used to inflate rows and overlays, and the login branches cast it to Activity, so
     * it has to be an Activity for those paths.
     */
    public VideoCourseAdapter(String catId, VideoCoursePresenter presenter,
                              Context context, OnVideoReleaseListener listener) {
        this.catId = catId;
        this.context = context;
        this.articleList = presenter.getArticleItems();
        this.presenter = presenter;

    }

    /**
     * Shows the tip over a playing preview: first the preview length with an orange "购买" tail,
     * then after 5 seconds a second tip layout replaces it. Tapping the tip opens the purchase
     * cover with the continue-preview wording, marks the article read, hides the tip and clicks
     * the player's start button. Reads the first picList entry, so picList must be non-empty.
     */
    private void showTryPlayTip(final VideoCourseViewHolder vh, final ArticleItem article) {
        vh.tryPlayTipRootView.setVisibility(View.VISIBLE);
        vh.tryPlayTipRootView.removeAllViews();
        String tryPlayTime = article.getPicList().get(0).getPrevideotime();
        final View timeView = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item, vh.coverRootView, false);
        TextView textView = timeView.findViewById(R.id.video_try_play_tip_tv);
        vh.tryPlayTipRootView.addView(timeView);

        SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
        Spannable spannable1 = SpannableHelper.createSpannable("试看" + tryPlayTime + "精彩内容，观看完整版请 ", 12, "#ffffff", false);
        Spannable spannable2 = SpannableHelper.createSpannable("购买", 12, "#f8b444", false);

        tipBuilder.append(spannable1).append(spannable2);
        textView.setText(tipBuilder);
        // The container's children are swapped after 5000 ms; its visibility is left as it is, so
        // a tip already hidden by a tap stays hidden.
        vh.tryPlayTipRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vh.tryPlayTipRootView.removeAllViews();
                View timeView1 = LayoutInflater.from(context).inflate(R.layout.video_try_play_tip_item1, vh.coverRootView, false);
                vh.tryPlayTipRootView.addView(timeView1);
            }
        }, 5000);

        vh.tryPlayTipRootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPurchaseCover(vh, article, false, true);
                        ArticleReadCache.INSTANCE.markArticleRead(article.getArticleId());
                        vh.tryPlayTipRootView.setVisibility(View.GONE);
                        vh.videoPlayer.startButton.performClick();
                    }
                }
        );
    }

    /**
     * Rebuilds the cover from scratch on each call by removing old children, and hides the label.
     * isComplete only picks the retry wording ("重新试看" after playback ends, "继续试看" otherwise),
     * while showReTry decides whether the retry control is visible. Active VIP users get one
     * button with the sale info and VIP price. Others get a normal-price button, a VIP offer
     * button and an optional discount tag. Reads the first picList entry, so picList must be
     * non-empty.
     */
    private void showPurchaseCover(final VideoCourseViewHolder vh, final ArticleItem articleItem, boolean isComplete, boolean showReTry) {
        vh.coverRootView.removeAllViews();
        vh.coverRootView.setVisibility(View.VISIBLE);
        vh.labelText.setVisibility(View.INVISIBLE);

        final View view = LayoutInflater.from(context).inflate(R.layout.video_course_cover_layout, vh.coverRootView, false);
        RelativeLayout purcharseRootView = view.findViewById(R.id.direct_purchase_content_view);
        TextView directPurchaseText = view.findViewById(R.id.direct_purchase_video_tv);
        TextView vipPurchaseText = view.findViewById(R.id.vip_purchase_video_tv);
        TextView videoTotalTime = view.findViewById(R.id.video_total_time_tv);
        TextView vipPurchaseDiscountTag = view.findViewById(R.id.vip_purchase_discount_tag_tv);

        View retryPlayView = view.findViewById(R.id.retry_play_view);
        TextView retryPlayText = retryPlayView.findViewById(R.id.retry_play_tv);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vh.coverRootView.addView(view, layoutParams);
        // Both buttons start hidden and unbound, so only the branch below decides which ones show
        // and what they do.
        directPurchaseText.setVisibility(View.GONE);
        vipPurchaseText.setVisibility(View.GONE);
        directPurchaseText.setOnClickListener(null);
        vipPurchaseText.setOnClickListener(null);

        final String articleId = String.valueOf(articleItem.getArticleId());
        final String pid = articleItem.getPid();
        String articleTime = articleItem.getPicList().get(0).getVideoTime();

        if (TextUtils.isEmpty(articleTime)) {
            videoTotalTime.setVisibility(View.INVISIBLE);
        } else {
            videoTotalTime.setVisibility(View.VISIBLE);
            videoTotalTime.setText(articleTime);
        }
        if (showReTry) {
            retryPlayView.setVisibility(View.VISIBLE);
        } else {
            retryPlayView.setVisibility(View.INVISIBLE);
        }

        retryPlayText.setText(isComplete ? "重新试看" : "继续试看");

        // Retry restarts playback through the start button, removes the cover and makes the
        // try-play tip container visible again.
        retryPlayView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                vh.videoPlayer.startButton.performClick();
                vh.coverRootView.removeAllViews();
                vh.coverRootView.setVisibility(View.GONE);
                vh.tryPlayTipRootView.setVisibility(View.VISIBLE);
            }
        });

        // Prices are stored in hundredths: 1990 becomes 19.9, which is above its floor and is
        // shown as "19.9"; 2000 becomes 20.0, which equals its floor and is shown as "20".
        final float vipPriceSub = (((float) articleItem.getVipPrice()) / 100);
        String vipPriceStr = "";
        if (vipPriceSub > Math.floor(vipPriceSub)) {
            // 存在小数 直接显示浮点数
            vipPriceStr = String.valueOf(vipPriceSub);
        } else {
            vipPriceStr = String.valueOf((int) vipPriceSub);
        }
        final float normalPriceSub = (((float) articleItem.getNormalPrice()) / 100);
        String normalPriceStr = "";
        if (normalPriceSub > Math.floor(normalPriceSub)) {
            // 存在小数 直接显示浮点数
            normalPriceStr = String.valueOf(normalPriceSub);
        } else {
            normalPriceStr = String.valueOf((int) normalPriceSub);
        }
        vipPurchaseDiscountTag.setVisibility(View.GONE);
        final String vipPriceStrFinal = vipPriceStr;
        final String normalPriceStrFinal = normalPriceStr;
        // The VIP path shows a single button; the VIP offer button and discount tag stay hidden.
        if (this.presenter.hasActiveVip()) {
            String priceInfo = articleItem.getSaleinfo() + "，去支付" + vipPriceStr + "元";
            directPurchaseText.setText(priceInfo);
            directPurchaseText.setVisibility(View.VISIBLE);
            directPurchaseText.setOnClickListener(
                    new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.trackVipDirectPurchaseClick(context, String.valueOf(articleItem.getArticleId()));
                            // A positive VIP price opens the purchase page; a zero VIP price lets
                            // the presenter buy the article straight away for this row.
                            if (vipPriceSub > 0) {
                                presenter.openPurchasePage(articleId);
                            } else {
                                presenter.purchaseArticle(pid, articleId, vh);
                            }
                        }
                    }
            );
        } else {
            directPurchaseText.setText(normalPriceStrFinal + "元购买此视频");
            vipPurchaseText.setText("开通VIP 立享" + vipPriceStrFinal + "元购");

            directPurchaseText.setVisibility(View.VISIBLE);
            directPurchaseText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.trackDirectPurchaseClick(context, String.valueOf(articleItem.getArticleId()));
                            // Logged-out users go to login first, with the result returned under
                            // REQUEST_LOGIN; the purchase itself is not resumed in this listener.
                            if (UserUtils.getLoginUser(context) == null) {
                                Intent loginIntent = new Intent(context, LoginActivity.class);
                                ((Activity) context).startActivityForResult(loginIntent, REQUEST_LOGIN);
                            } else {
                                presenter.openPurchasePage(articleId);
                            }
                        }
                    }
            );

            vipPurchaseText.setVisibility(View.VISIBLE);
            vipPurchaseText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.trackOpenVipClick(context, pid);
                            if (UserUtils.getLoginUser(context) == null) {
                                Intent loginIntent = new Intent(context, LoginActivity.class);
                                ((Activity) context).startActivityForResult(loginIntent, REQUEST_LOGIN);
                            } else {
                                presenter.openVipPage();
                            }
                        }
                    }
            );

            String vipPackageInfo = articleItem.getVippackageinfo();
            if (TextUtils.isEmpty(vipPackageInfo) == false) {
                vipPurchaseDiscountTag.setVisibility(View.VISIBLE);
                vipPurchaseDiscountTag.setText(vipPackageInfo);
            }

            // Compares the formatted strings, so equal prices such as 1990 and 1990 both give
            // "19.9" and the VIP button is hidden rather than offering the same amount.
            if (normalPriceStrFinal.equals(vipPriceStrFinal)) {
                vipPurchaseText.setVisibility(View.GONE);
            }
        }

        // Height is 50 dp when the discount tag is visible and 40 dp otherwise. In the VIP branch
        // the tag stays hidden, so 40 dp applies.
        FrameLayout.LayoutParams pLayoutParams = (FrameLayout.LayoutParams) purcharseRootView.getLayoutParams();
        if (pLayoutParams != null) {
            if (vipPurchaseDiscountTag.getVisibility() == View.VISIBLE)
                pLayoutParams.height = presenter.dpToPx(context, 50.0F);
            else
                pLayoutParams.height = presenter.dpToPx(context, 40.0F);
            purcharseRootView.setLayoutParams(pLayoutParams);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Object getItem(int position) {
        return articleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArticleItem article = articleList.get(position);
        final VideoCourseViewHolder vh;
        View view;
        // A new row is inflated and its holder stored as the tag; a recycled row reuses the holder
        // found in its tag.
        if (convertView == null) {
            vh = new VideoCourseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_video_course, null);
            vh.bindViews(view);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (VideoCourseViewHolder) view.getTag();
        }
        // Resetting before binding clears overlays, tags and the share icon left by the article
        // the recycled row showed before.
        vh.resetViews();
        vh.article = article;
        vh.title.setText(article.getTitle());
        String tempPlayVideoUrl = presenter.getPreviewVideoLink(article);

        // Two separate cache checks. isArticleRead is set in this adapter when the cover is first
        // shown on play or the tip is tapped. isArticleIdRead, keyed by the id as a string, is
        // marked for purchased articles and serves as the purchased flag below.
        boolean articleIdRead = ArticleReadCache.INSTANCE.isArticleRead(article.getArticleId());
        boolean hasPurchased = article.getPurchased() == 1;
        if (hasPurchased) {
            ArticleReadCache.INSTANCE.markArticleIdRead(String.valueOf(article.getArticleId()));
        }
        boolean articleIdPurchased = ArticleReadCache.INSTANCE.isArticleIdRead(String.valueOf(article.getArticleId()));
        // A row is a free preview only when a preview link exists and the id is not marked. For
        // example, getPurchased() == 1 marks it above, so isFreePlay is false even when a link
        // exists.
        boolean isFreePlay = (TextUtils.isEmpty(tempPlayVideoUrl) ? false : (!articleIdPurchased));

        if (TextUtils.isEmpty(tempPlayVideoUrl) == false) {
            vh.shareImage.setVisibility(View.VISIBLE);
        }
        vh.shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.showArticleDialog(article);
            }
        });
        // The related-courses tag shows only for the share source and a non-empty tag name, with
        // the name colored from the article's rgb value between grey text parts.
        if (TextUtils.isEmpty(article.getMoreTagName()) == false && "SHARE_TAP".equals(source)) {
            vh.moreTag.setVisibility(View.VISIBLE);
            TextView moreTagText = vh.moreTag.findViewById(R.id.video_more_tag_tv);
            SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
            Spannable spannable1 = SpannableHelper.createSpannable("更多 ", 12, "#333333", false);
            Spannable spannable2 = SpannableHelper.createColorSpannable(article.getMoreTagName(), 12, ColorParser.INSTANCE.parseColor(article.getRgb()), false);
            Spannable spannable3 = SpannableHelper.createSpannable(" 相关视频课", 12, "#333333", false);

            tipBuilder.append(spannable1).append(spannable2).append(spannable3);
            moreTagText.setText(tipBuilder);
        }
        vh.moreTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityHelper.trackMoreTagClick(context, String.valueOf(article.getArticleId()));
                presenter.openTopicVideoCourses(article);
            }
        });

        vh.videoRootView.setVisibility(View.VISIBLE);
        vh.desc.setText(article.getDesc());
        vh.labelText.setText(article.getLableName());
        vh.labelText.setVisibility(View.VISIBLE);

        // The player neither auto-starts nor records read history for these rows.
        vh.videoPlayer.setNeedAuto(false);
        vh.videoPlayer.setAddReadHistory(false);
        vh.videoPlayer.setIgnoreTopContainer(true);
        vh.videoPlayer.startButton.setVisibility(View.VISIBLE);
        // showReTry follows isFreePlay, so the retry control appears only for preview rows.
        if (articleIdRead && (articleIdPurchased == false)) {
            // 已看过且未购买 直接显示购买封面
            showPurchaseCover(vh, article, false, isFreePlay);
        }

        // Player data and callbacks are set only when the article has at least one picture entry;
        // otherwise the row keeps its text, share and tag views.
        if (ListUtils.isNotEmpty(article.getPicList())) {

            vh.videoPlayer.positionInList = position;
            vh.videoPlayer.setOnHeadRefreshListener(new FullVideoView.OnHeadRefreshListener() {
                @Override
                public void onStateChanged(boolean isStartRefresh) {
                    vh.labelText.setVisibility(View.INVISIBLE);
                }
            });
            // Copied to a final local so the anonymous callbacks below can read it.
            final boolean showFreePlayCover = isFreePlay;
            // When playback is released the label comes back, and preview rows show the cover
            // again with the "重新试看" wording.
            vh.videoPlayer.setData("from_video_course", catId, new OnVideoReleaseListener() {
                @Override
                public void onRelease() {
                    vh.labelText.setVisibility(View.VISIBLE);
                    if (showFreePlayCover) {
                        showPurchaseCover(vh, article, true, showFreePlayCover);
                    }

                }
            }, true, article, article.getProperty().getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onVideoStart(boolean isLevelArticle) {

                    // Items with both prices at 0 need a login, after which the presenter records
                    // the purchase as done for this row.
                    if (article.getVipPrice() == 0 && article.getNormalPrice() == 0) {

                        String articleId = String.valueOf(article.getArticleId());
                        String pid = article.getPid();
                        if (UserUtils.getLoginUser(context) == null) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            ((Activity) context).startActivityForResult(loginIntent, REQUEST_LOGIN);
                        } else {
                            presenter.onPurchaseSuccess(pid, articleId, vh);
                        }
                    } else if (presenter.hasActiveVip() && article.getVipPrice() == 0) {
                        // Active VIP users are bought straight in for items whose VIP price is 0.
                        String articleId = String.valueOf(article.getArticleId());
                        String pid = article.getPid();
                        presenter.purchaseArticle(pid, articleId, vh);
                    } else if (showFreePlayCover) {
                        // 显示重新试看提示tips
                        showTryPlayTip(vh, article);
                    } else {
                        // Paid non-preview items show the cover only on the first start and mark
                        // the article read; on later binds getView shows the cover at once.
                        if (!articleIdRead) {
                            showPurchaseCover(vh, article, false, showFreePlayCover);
                            ArticleReadCache.INSTANCE.markArticleRead(article.getArticleId());
                        }

                    }
                }
            });

        }
        return view;

    }
}
