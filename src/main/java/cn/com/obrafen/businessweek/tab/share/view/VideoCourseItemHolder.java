/*
 * Holds the views of a video course row: the player area, the try-play tip, the cover, the
 * purchase-success panels and the series (serial) section. initViewHolder must run first: it looks
 * up every view and sizes the player container to full screen width at 16:9. resetViewHolder then
 * hides the optional sections and empties the tip and cover containers, so a reused row starts
 * blank before binding code shows what the item needs. The public fields are filled here and read
 * by the caller.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.widget.FullVideoView;

public class VideoCourseItemHolder {
	//video
	public FrameLayout videoPlayerRootView;
	public FullVideoView videoPlayer;
	public TextView title;
	public TextView videoTryPlayTipTv;
	public LinearLayout videoTryPlayTipRootView;
	public TextView desc;
	public ImageView shareIm;
	public LinearLayout videoCoverRootView;
	public LinearLayout videoVipPurchaseSuccessView;
	//直接购买的view
	public LinearLayout videoDirectPurchaseSuccessView;
	public ViewGroup videoSerialLl;
	public TextView videoLableTv;
	public TextView videoSerialTitle;
	public ViewGroup videoTitleLl;
	public ImageView videoSerialIm;
	public TextView videoSerialPriceInfoTv;
	public LinearLayout videoSerialSubTitleLl;
	public TextView videoSerialSubTitle;
	public TextView videoSerialBuyedTv;
	public TextView videoSerialPriceInfoIm;
	
	public TextView date;

	public View videoMoreTagView;

	/**
	 * Not assigned in this class; callers can store the item currently bound to the row here.
	 */
	public ArticleItem articleItem;
	
	public void initViewHolder(View view){
		videoPlayerRootView = (FrameLayout) view.findViewById(R.id.videoPlayerRootView);
		videoPlayer = (FullVideoView) view.findViewById(R.id.videoPlayer);
		// Height is width*9/16 in integer arithmetic, e.g. a width of 1080 gives 9720/16 = 607
		// after truncation.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				CommonApplication.width, (CommonApplication.width * 9) / 16);
		videoPlayerRootView.setLayoutParams(mParams);

		title = (TextView)view.findViewById(R.id.video_title);
		
		desc = (TextView)view.findViewById(R.id.video_desc);

		videoTryPlayTipTv = (TextView)view.findViewById(R.id.video_try_play_tip_tv);
		videoTryPlayTipRootView = (LinearLayout)view.findViewById(R.id.video_try_play_tip_root_view);

		shareIm = (ImageView)view.findViewById(R.id.video_share_im);

		videoMoreTagView = view.findViewById(R.id.video_more_tag);
		
		videoLableTv = (TextView) view.findViewById(R.id.video_lable_tv);
		videoCoverRootView = (LinearLayout) view.findViewById(R.id.video_cover_root_view);
		videoVipPurchaseSuccessView = (LinearLayout) view.findViewById(R.id.video_vip_purchase_success_view);
		//直接购买的view
		videoDirectPurchaseSuccessView = (LinearLayout) view.findViewById(R.id.video_direct_purchase_success_view);
		//分期（系列）买的view
		videoSerialLl = (ViewGroup) view.findViewById(R.id.video_serial_ll);
		videoSerialTitle = (TextView) view.findViewById(R.id.video_serial_title);
		videoTitleLl = (ViewGroup) view.findViewById(R.id.video_title_ll);
		videoSerialIm = (ImageView) view.findViewById(R.id.video_serial_im);
		videoSerialPriceInfoTv = (TextView) view.findViewById(R.id.video_serial_price_info_tv);
		
		videoSerialSubTitleLl = (LinearLayout)view.findViewById(R.id.video_serial_sub_title_ll);
		videoSerialSubTitle = (TextView)view.findViewById(R.id.video_serial_sub_tv);
		
		videoSerialBuyedTv = (TextView) view.findViewById(R.id.video_serial_buyed_tv);
		videoSerialPriceInfoIm = (TextView)view.findViewById(R.id.video_serial_price_info_im);
	}


	/**
	 * The first three containers are used without null checks, so initViewHolder must have found
	 * them; the later views are guarded. Title, description and other text fields are not cleared
	 * here and must be overwritten on each bind.
	 */
	public void resetViewHolder(){
		//video view
		videoPlayerRootView.setVisibility(View.GONE);
		// Removing children discards views added while binding an earlier item, so they don't pile
		// up when the row is reused.
		videoTryPlayTipRootView.removeAllViews();
		videoTryPlayTipRootView.setVisibility(View.GONE);

		videoCoverRootView.removeAllViews();
		videoCoverRootView.setVisibility(View.GONE);

		// Each remaining view is hidden only if the lookup found it.
		if (videoMoreTagView != null) {
			videoMoreTagView.setVisibility(View.GONE);
		}
		
		if (shareIm != null) {
			shareIm.setVisibility(View.GONE);
		}

		if (videoSerialLl != null) {
			videoSerialLl.setVisibility(View.GONE);
		}
		
		if (videoTitleLl != null) {
			videoTitleLl.setVisibility(View.GONE);
		}
		
		if (videoSerialIm != null) {
			videoSerialIm.setVisibility(View.GONE);
		}
		
		if (videoSerialSubTitleLl != null) {
			videoSerialSubTitleLl.setVisibility(View.GONE);
		}
		
		if (videoSerialBuyedTv != null) {
			videoSerialBuyedTv.setVisibility(View.GONE);
		}
		
		if (videoSerialPriceInfoIm != null) {
			videoSerialPriceInfoIm.setVisibility(View.GONE);
		}

	}
}
