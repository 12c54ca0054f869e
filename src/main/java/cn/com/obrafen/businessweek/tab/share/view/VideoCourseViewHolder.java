/*
 * Holds the views of one video course row so the adapter can rebind a recycled row without looking
 * them up again. bindViews runs once when the row is inflated and also sizes the video container.
 * resetViews runs before every bind to empty the overlays and hide optional sections. The adapter
 * sets article to the row's current item.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.SlateApplication;

public class VideoCourseViewHolder {
    public TextView title;
    public TextView desc;
    public TextView infoText;
    public TextView tryPlayTipText;
    public LinearLayout tryPlayTipRootView;
    public TextView labelText;
    public FrameLayout videoRootView;
    public ImageView shareImage;
    public View moreTag;
    public LinearLayout coverRootView;
    public LinearLayout vipPurchaseSuccessView;
    public LinearLayout directPurchaseSuccessView;
    /**
     * Set by the adapter on each bind to the article the row currently shows.
     */
    public ArticleItem article;
    public ViewGroup serialView;
    public TextView serialTitle;
    public ViewGroup titleRootView;
    public ImageView serialImage;
    public TextView serialPriceInfoText;
    public LinearLayout serialSubTitleRoot;
    public TextView serialSubText;
    public TextView serialBuyedText;
    public TextView serialPriceInfoImage;

    public FullVideoView videoPlayer;

    public void bindViews(View view) {
        videoRootView = view.findViewById(R.id.videoPlayerRootView);
        videoPlayer = view.findViewById(R.id.videoPlayer);
        // 16:9 video area spanning the screen width
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SlateApplication.screenWidth, SlateApplication.screenWidth * 9 / 16);
        // Integer arithmetic truncates: a 1080 px screen gives 1080 * 9 / 16 = 607 px height. The
        // size is fixed at bind time from screenWidth as it is then.
        videoRootView.setLayoutParams(layoutParams);
        title = view.findViewById(R.id.video_title);
        desc = view.findViewById(R.id.video_desc);
        tryPlayTipText = view.findViewById(R.id.video_try_play_tip_tv);
        tryPlayTipRootView = view.findViewById(R.id.video_try_play_tip_root_view);
        shareImage = view.findViewById(R.id.video_share_im);
        moreTag = view.findViewById(R.id.video_more_tag);
        labelText = view.findViewById(R.id.video_lable_tv);
        coverRootView = view.findViewById(R.id.video_cover_root_view);
        vipPurchaseSuccessView = view.findViewById(R.id.video_vip_purchase_success_view);
        directPurchaseSuccessView = view.findViewById(R.id.video_direct_purchase_success_view);
        serialView = view.findViewById(R.id.video_serial_ll);
        serialTitle = view.findViewById(R.id.video_serial_title);
        titleRootView = view.findViewById(R.id.video_title_ll);
        serialImage = view.findViewById(R.id.video_serial_im);
        serialPriceInfoText = view.findViewById(R.id.video_serial_price_info_tv);
        serialSubTitleRoot = view.findViewById(R.id.video_serial_sub_title_ll);
        serialSubText = view.findViewById(R.id.video_serial_sub_tv);
        serialBuyedText = view.findViewById(R.id.video_serial_buyed_tv);
        serialPriceInfoImage = view.findViewById(R.id.video_serial_price_info_im);
    }

    /**
     * Returns the row to its collapsed state, with the video area hidden and both overlay
     * containers emptied and hidden. The optional sections are null-checked because findViewById
     * returns null when the layout lacks an id. The first three views are used without checks, so
     * the layout must contain them.
     */
    public void resetViews() {
        // 重置视频容器
        videoRootView.setVisibility(View.GONE);
        tryPlayTipRootView.removeAllViews();
        tryPlayTipRootView.setVisibility(View.GONE);

        coverRootView.removeAllViews();
        coverRootView.setVisibility(View.GONE);

        if (moreTag != null) moreTag.setVisibility(View.GONE);
        if (shareImage != null) shareImage.setVisibility(View.GONE);
        if (serialView != null) serialView.setVisibility(View.GONE);
        if (titleRootView != null) titleRootView.setVisibility(View.GONE);
        if (serialImage != null) serialImage.setVisibility(View.GONE);
        if (serialSubTitleRoot != null) serialSubTitleRoot.setVisibility(View.GONE);
        if (serialBuyedText != null) serialBuyedText.setVisibility(View.GONE);
        if (serialPriceInfoImage != null) serialPriceInfoImage.setVisibility(View.GONE);
    }
}
