/*
 * Supplies a looping gallery of pursuits header articles: getCount reports Integer.MAX_VALUE and
 * each position is folded onto the real list by modulo. updateData merges the current header ads
 * from AdvUtils into the articles before redrawing. getView inflates a card and binds it. Ad cards
 * get an ad view inside a frame and other cards get a preview image, both sized from the screen
 * width with a 1.334 height ratio. Each card also gets a title, category name and reading time,
 * plus a headset button that opens the listening player for articles with audio.
 */
package cn.com.obrafen.businessweek.pursuits.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.OnGalleryHeaderItemSelectedListener;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.util.PursuitsAvdUtil;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动展示图片
 * 追寻栏目适配器
 */
public class PursuitsGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
    private OnGalleryHeaderItemSelectedListener headerItemSelectedListener;

    int selectItem;

    public PursuitsGalleryAdapter(Context c) {
        mContext = c;
    }

    public void setHeaderItemSelectedListener(OnGalleryHeaderItemSelectedListener headerItemSelectedListener) {
        this.headerItemSelectedListener = headerItemSelectedListener;
    }

    public void updateData(List<ArticleItem> articleItems) {
       // Each update replaces the stored list with the result of merging the new articles with the
       // current header ads.
       this.articleItems = AdvUtils.insertAndSortAditems(articleItems, AdvUtils.getPursuitsHeaderAdv());

        notifyDataSetChanged();
    }

    /**
     * 返回真实长度
     */
    public int getReallyCount() {
        // Real item count, as opposed to the looping value from getCount.
        if (articleItems.size() <= 0) {
            return 0;
        }
        return articleItems.size();
    }

    public ArticleItem getReallyPosition(int position) {
        // With 4 items, position 9 maps to item 1; the list must be non-empty, or the modulo
        // throws.
        int realPosition = position % articleItems.size();
        return articleItems.get(realPosition);
    }

    public Object getItem(int position) {
        int realPosition = 0;
        // Returns the folded index, boxed, not the article: for 4 items position 9 gives 1, while
        // positions below the size, or any position on an empty list, come back unchanged.
        if ((articleItems.size() > 0) && position >= articleItems.size()) {
            realPosition = position % articleItems.size();
        } else {
            realPosition = position;
        }
        return realPosition;
    }

    public long getItemId(int position) {
        int realPosition = 0;
        // Same folding as getItem, so item ids repeat every list-length positions.
        if ((articleItems.size() > 0) && position >= articleItems.size()) {
            realPosition = position % articleItems.size();
        } else {
            realPosition = position;
        }
        return realPosition;
    }


    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int realPosition = position;
        // An empty list yields a blank placeholder for every position, because getCount stays at
        // Integer.MAX_VALUE.
        if (articleItems.size() <= 0) {
            return new View(mContext);
        }

        if (position >= articleItems.size()) {
            realPosition = position % articleItems.size();
        }
        // convertView is not reused, so each call inflates and binds a new card.
        ViewGroup greenSrticleItem = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.pursuit_recommend_article_item, null, false);
        refresPursuitsSubSrticleItemView(greenSrticleItem, articleItems.get(realPosition));
        return greenSrticleItem;
    }

    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 3.0 gives 30.5, truncated to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    private void refresPursuitsSubSrticleItemView(ViewGroup greenSubSrticleItem, final ArticleItem articleItem) {
        //阅读完需 [?] 分钟
        View subArticleReadInfoLl = greenSubSrticleItem.findViewById(R.id.sub_article_read_info_ll);
        TextView subArticleReadInfo = (TextView) greenSubSrticleItem
                .findViewById(R.id.sub_article_read_info);
        ImageView subArticleIm = (ImageView) greenSubSrticleItem
                .findViewById(R.id.sub_article_im);
        FrameLayout subArticleImLl = (FrameLayout) greenSubSrticleItem
                .findViewById(R.id.sub_article_im_ll);

        TextView subArticleTitle = (TextView) greenSubSrticleItem
                .findViewById(R.id.sub_article_title);
        TextView subArticleDesc = (TextView) greenSubSrticleItem
                .findViewById(R.id.sub_article_desc);
        ImageView headsetImg = (ImageView) greenSubSrticleItem
                .findViewById(R.id.style5_headset_img);
        //默认图片的宽高
        double heightRatio = 1.334d;
        int width = CommonApplication.width;
        // For example a screen width of 1080 gives (int)(1080 × 1.334) = 1440.
        int height = (int) (width * heightRatio);
        if ("bannerAvd".equals(articleItem.getSourceFromTag())) {
            //广告
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subArticleImLl.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            subArticleImLl.setLayoutParams(layoutParams);

            // Ad cards swap the plain image for the frame, which PursuitsAvdUtil fills with the ad
            // content at the same width and height.
            subArticleIm.setVisibility(View.GONE);
            subArticleImLl.setVisibility(View.VISIBLE);
            PursuitsAvdUtil.inflateAdvView(mContext, articleItem, subArticleImLl, width, height);
        } else {
            subArticleIm.setVisibility(View.VISIBLE);
            subArticleImLl.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = subArticleIm.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            subArticleIm.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(articleItem.getPreviewUrl(), subArticleIm, DeviceInfo.createDisplayOptions());
        }

        subArticleTitle.setText(articleItem.getTitle());
        String desc = articleItem.getCatName();
        subArticleDesc.setText(desc);
        if (TextUtils.isEmpty(desc)) {
            // INVISIBLE keeps the empty description's space so the rest of the card does not move.
            subArticleDesc.setVisibility(View.INVISIBLE);
        } else {
            subArticleDesc.setVisibility(View.VISIBLE);
        }

        if (articleItem.getReadtime() <= 0) {
            // Read times of zero or less hide the whole read-info row, though its text is still
            // set, for example 阅读完需 0 分钟.
            subArticleReadInfoLl.setVisibility(View.INVISIBLE);
        } else {
            subArticleReadInfoLl.setVisibility(View.VISIBLE);
        }
        subArticleReadInfo.setText(String.format("阅读完需 %s 分钟",
                articleItem.getReadtime()));

        // 音频
        if (headsetImg != null) {
            // Hidden first and shown again only for audio articles; a tap opens the listening
            // player on this card's article with autoplay.
            headsetImg.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                headsetImg.setVisibility(View.VISIBLE);
                headsetImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到听彼周刊播放界面
                        Intent intent = new Intent(mContext, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        mContext.startActivity(intent);
                    }
                });
            }

        }
    }

    //最大循环个数
    private static final int LOOP_COUNT = Integer.MAX_VALUE;

    @Override
    public int getCount() {
        return LOOP_COUNT;
    }
}
