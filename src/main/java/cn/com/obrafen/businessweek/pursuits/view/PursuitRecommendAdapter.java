/*
 * Feeds a seemingly endless list of recommended articles, with header ads merged in, to an adapter
 * view. getCount reports Integer.MAX_VALUE and every index is folded back into the real list with
 * a remainder, so the view can keep scrolling past the last article. Until setRecommends supplies
 * data, every row is a blank View. Each row inflates the item layout and binds an image or ad, the
 * title, the category, the reading time and an optional audio button, all sized to the screen
 * width.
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

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.OnGalleryHeaderItemSelectedListener;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.util.PursuitsAvdUtil;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PursuitRecommendAdapter extends BaseAdapter {

    /**
     * Holds the merged article and ad list from setRecommends; it starts empty, not null.
     */
    private List<ArticleItem> recommends = new ArrayList<ArticleItem>();

    private Context mContext;

    public PursuitRecommendAdapter(Context context) {
        this.mContext = context;
    }

    int selectedIndex;

    private OnGalleryHeaderItemSelectedListener headerItemSelectedListener;

    public void setHeaderItemSelectedListener(OnGalleryHeaderItemSelectedListener headerItemSelectedListener) {
        this.headerItemSelectedListener = headerItemSelectedListener;
    }

    public void setSelectedIndex(int selectItem) {
        selectedIndex = selectItem;
    }

    /**
     * Returns the folded index as an Integer, not the article: with 4 items, i = 10 gives 2. With
     * no items, the index is returned unchanged.
     */
    @Override
    public Object getItem(int i) {
        int position = 0;
        int size = recommends.size();
        if (size <= 0) {
            position = i;
        } else {
            position = i >= size ? i % size : i;
        }
        return position;
    }

    /**
     * Uses the same folding as getItem, so the id and the item agree for every index.
     */
    @Override
    public long getItemId(int i) {
        int position = 0;
        int size = recommends.size();
        if (size <= 0) {
            position = i;
        } else {
            position = i >= size ? i % size : i;
        }
        return position;
    }

    /**
     * Reported as Integer.MAX_VALUE so the list never ends; getRealCount gives the number of
     * entries.
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // With no data, each row is a bare View, so the huge count still renders without reading
        // the list.
        if (recommends.size() <= 0)
            return new View(mContext);
        ViewGroup view;
        int position = 0;
        int size = recommends.size();
        if (size <= 0) {
            position = i;
        } else {
            position = i >= size ? i % size : i;
        }
        // A new item layout is inflated on each call.
        view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pursuit_recommend_article_item, null, false);
        bindItemView(view, recommends.get(position));
        return view;
    }

    private void bindItemView(ViewGroup view, final ArticleItem article) {
        View subArticleInfo = view.findViewById(R.id.sub_article_read_info_ll);
        TextView subArticleInfoTV = (TextView) view.findViewById(R.id.sub_article_read_info);
        ImageView subArticleIM = (ImageView) view.findViewById(R.id.sub_article_im);
        FrameLayout subArticleIM_ll = (FrameLayout) view.findViewById(R.id.sub_article_im_ll);
        TextView subArticleTitleTV = (TextView) view.findViewById(R.id.sub_article_title);
        TextView subArticleDescTV = (TextView) view.findViewById(R.id.sub_article_desc);
        ImageView style5_headset_img = (ImageView) view.findViewById(R.id.style5_headset_img);

        // Height is 1.334 times the screen width, truncated: a width of 1080 pixels gives 1440.
        int imageWidth = SlateApplication.screenWidth;
        int imageHeight = (int) (imageWidth * 1.334);

        if ("bannerAvd".equals(article.getSourceFromTag())) {
            // The ad container's params are cast to LinearLayout.LayoutParams, so the layout must
            // place the container in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subArticleIM_ll.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            subArticleIM_ll.setLayoutParams(layoutParams);
            subArticleIM.setVisibility(View.GONE);
            subArticleIM_ll.setVisibility(View.VISIBLE);
            // Ad rows hide the plain image and fill the container with the ad view at the same
            // size.
            PursuitsAvdUtil.inflateAdvView(mContext, article, subArticleIM_ll, imageWidth, imageHeight);
        } else {
            subArticleIM.setVisibility(View.VISIBLE);
            subArticleIM_ll.setVisibility(View.GONE);
            // Article rows give the image the same size and load the preview through Universal
            // Image Loader.
            ViewGroup.LayoutParams linearParams = subArticleIM.getLayoutParams();
            linearParams.width = imageWidth;
            linearParams.height = imageHeight;
            subArticleIM.setLayoutParams(linearParams);
            ImageLoader.getInstance().displayImage(
                    article.getPreviewUrl(), subArticleIM,
                    DeviceInfo.createDisplayOptions());
        }
        subArticleTitleTV.setText(article.getTitle());
        String catName = article.getCatName();
        subArticleDescTV.setText(catName);
        // INVISIBLE rather than GONE keeps the line's space, so rows with and without a category
        // stay the same height.
        if (!TextUtils.isEmpty(catName)) {
            subArticleDescTV.setVisibility(View.VISIBLE);
        } else {
            subArticleDescTV.setVisibility(View.INVISIBLE);
        }
        // A reading time of zero or less hides the whole info row, but the text below is still
        // set.
        if (article.getReadtime() <= 0) {
            subArticleInfo.setVisibility(View.INVISIBLE);
        } else {
            subArticleInfo.setVisibility(View.VISIBLE);
        }
        subArticleInfoTV.setText(String.format("阅读完需 %s 分钟", article.getReadtime()));

        // The headset icon is optional in the layout. When present it starts hidden and is shown
        // only for articles with audio, with a listener that opens the player and auto-plays this
        // article.
        if (style5_headset_img != null) {
            style5_headset_img.setVisibility(View.GONE);
            if (article.isHasAudio()) {
                style5_headset_img.setVisibility(View.VISIBLE);
                style5_headset_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", article);
                        intent.putExtra("autoPlay", true);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public int dpToPx(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Number of real entries, ads included.
     */
    public int getRealCount() {
        int size = recommends.size();
        if (size <= 0)
            return 0;

        return recommends.size();
    }


    /**
     * Wraps selectIndex into the list; an empty list makes the remainder throw.
     */
    public ArticleItem getRealItem(int selectIndex) {
        int size = recommends.size();
        return recommends.get(selectIndex % size);
    }

    public void setRecommends(List<ArticleItem> subArticles) {
        // Header ads are merged and sorted into the list before it is stored, then the view is
        // told to refresh.
        subArticles = AdvUtils.insertAndSortAditems(subArticles,AdvUtils.getPursuitsHeaderAdv());
        this.recommends = subArticles;
        notifyDataSetChanged();
    }
}
