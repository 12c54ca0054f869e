/*
 * Builds the rows of a category list. Each row shows one column article with its category icon, an
 * optional ad banner, its sub-articles and a more button that opens CityLabColumnListActivity.
 * Rows reuse a ColumnHeaderHolder kept in the view tag, so each bind resets the banner, logo bar
 * and sub-article container before filling them. Ads are copied from CommonApplication.advList
 * once at construction and matched by category id. Images load through ImageLoader callbacks that
 * size the view from the bitmap's aspect ratio after checking the view tag, so a late bitmap is
 * dropped once the row has been rebound to another URL.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.ColumnHeaderHolder;
import cn.com.obrafen.businessweek.green.PDFGalleryAdapter;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.AdvList.AdvSource;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CityLabListAdapter extends BaseAdapter {

    private List<ArticleItem> articles;
    private LayoutInflater inflater;
    private PDFGalleryAdapter galleryView;

    private Context context;
    /**
     * Snapshot of the in-category ads taken by loadAdvItems; it stays empty when
     * CommonApplication.advList was null at construction.
     */
    private ArrayList<AdvItem> advItems = new ArrayList<AdvItem>();

    public CityLabListAdapter(CityLabLoader greenPresenter,
            Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.articles = greenPresenter.getArticles();
        this.galleryView = new PDFGalleryAdapter(context);
        // Gallery cells are half of the screen width less 34 dp, with height 1.32 times the width:
        // on a 1080 px screen at density 3, (1080 - 102) / 2 = 489 px wide and 645 px high.
        int width = SlateApplication.screenWidth - dpToPx(34);
        width = width / 2;
        galleryView.setItemWidth(width);
        galleryView.setItemHeight((int) (width * 1.32f));

        loadAdvItems();
    }

    /**
     * Converts dp to pixels, rounding positive values to the nearest whole pixel.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns the first ad whose tag name equals the category id, or null when none does; each
     * stored ad needs a non-null tag name, since equals is called on it.
     */
    private AdvItem findAdvByCatName(String catName) {
        int len = advItems.size();
        for (int i = 0; i < len; i++) {
            AdvItem advItem = advItems.get(i);
            if (advItem.getTagname().equals(catName)) {
                return advItem;
            }
        }
        return null;
    }

    /**
     * Replaces advItems with the ads listed under the AdvList.IN_CAT key. If the global list is
     * null, the previous contents are kept, which at construction means an empty list.
     */
    private void loadAdvItems() {
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            advItems.clear();
            List<AdvItem> advs = advList.getAdvMap().get(AdvList.IN_CAT);
            if (ListUtils.isNotEmpty(advs)) {
                for (AdvItem advItem : advs) {
                    advItems.add(advItem);
                }
            }
        }
    }

    /**
     * Opens the article screen, passing the id as a string, the source label GREEN and the whole
     * item under separate keys.
     */
    private void startArticleActivity(ArticleItem entity) {
        Intent intent = new Intent(context, CommonApplication.articleActivityClass);
        intent.putExtra("key_push_article_id",
                entity.getArticleId() + "");
        intent.putExtra("key_push_article_source",
                "GREEN");
        intent.putExtra("key_push_article", entity);
        context.startActivity(intent);
    }

    /**
     * Fills a freshly inflated sub-article row: preview image, title, a read-time line in minutes,
     * an audio button only for items with audio, and a click handler for the whole row.
     */
    private void bindSubArticle(LinearLayout view, final ArticleItem entity) {
        TextView title = (TextView) view.findViewById(R.id.sub_article_title);
        TextView readTime = (TextView) view
                .findViewById(R.id.sub_article_read_info);
        ImageView image = (ImageView) view.findViewById(R.id.sub_article_im);
        ImageView headset = (ImageView) view.findViewById(R.id.style5_headset_img);
        ImageLoader.getInstance().displayImage(entity.getPreviewUrl(), image, DeviceInfo.createDisplayOptions());
        title.setText(entity.getTitle());
        readTime.setText(String.format("阅读完需 %s 分钟",
                String.valueOf(entity.getReadtime())));
        if (headset != null) {
            headset.setVisibility(View.GONE);
            if (entity.isHasAudio()) {
                headset.setVisibility(View.VISIBLE);
                headset.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the audio player on this item, with the autoPlay extra set to
                        // true.
                        Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", entity);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                headset.setVisibility(View.GONE);
            }

        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 6 items need at least one entry in getSlateLinkList, since the first entry
                // is read without a check; items of any other type open the article screen.
                if (entity.getProperty().getType() == 6) {
                    // 链接类型，直接打开第一个链接
                    String url = entity.getSlateLinkList().get(0);
                    LinkRouter.openLink(context, url, true, "", true);
                } else {
                    startArticleActivity(entity);
                }
            }
        });

    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        final ColumnHeaderHolder holder;
        final ArticleItem item = articles.get(position);

        // Holder pattern: a new row is inflated from item_citylab and its holder is stored in the
        // tag; a recycled row gives its holder back through convertView's tag.
        if (convertView == null) {
            holder = new ColumnHeaderHolder();
            view = inflater.inflate(R.layout.item_citylab, null);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ColumnHeaderHolder) convertView.getTag();
            view = convertView;
        }

        // Reset before matching an ad, because a recycled row may still show the banner and URL
        // tag of the row it was last used for.
        holder.advImage.setVisibility(View.GONE);
        holder.advImage.setTag(null);
        
        // Ads are matched by the row's category id against each ad's tag name; only the first
        // source of a matched ad is shown.
        AdvItem advItem=findAdvByCatName(item.getCat_id());
        
        if(advItem!=null&&ListUtils.isNotEmpty(advItem.getSourceList())){

            AdvSource advSource=advItem.getSourceList().get(0);
            
            String url = advSource.getUrl();
            final String link = advSource.getLink();
            holder.advImage.setVisibility(View.VISIBLE);
            // The tag records which URL this banner expects, and clearing the drawable keeps the
            // old bitmap from showing while the new one loads.
            holder.advImage.setTag(url);
            holder.advImage.setImageDrawable(null);
            holder.advImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "slate://web/" + link;
                    LinkRouter.openLink(context, url, true, "", true);
                }
            });
            
            ImageLoader.getInstance().loadImage(url,
                    DeviceInfo.createDisplayOptions(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            // Applied only for a bitmap with real dimensions whose URI still
                            // equals the banner's tag. If the row was rebound to another ad, or to
                            // none (tag null), the check fails and the bitmap is dropped.
                            if(loadedImage!=null&&loadedImage.getWidth()>0&&loadedImage.getHeight()>0
                                    &&imageUri.equals(holder.advImage.getTag())){
                            int width=loadedImage.getWidth();
                            int height=loadedImage.getHeight();
                            // Keeps the aspect ratio at the screen width less 24 dp: a 600 x 200
                            // bitmap on a 1080 px screen at density 3 gives 1008 px wide by 1008 x
                            // 0.333 = 336 px high.
                            float scale=height/(float)width;
                            
                            float newWidth=SlateApplication.screenWidth - dpToPx(24);
                            float newheight=newWidth*scale;
                            
                            // The cast assumes the banner sits in a LinearLayout; when there are
                            // no layout params yet, nothing is applied.
                            LinearLayout.LayoutParams layout=(LayoutParams) holder.advImage.getLayoutParams();
                            if(layout!=null){
                                layout.width=(int) (newWidth);
                                layout.height=(int) (newheight);
                                holder.advImage.setLayoutParams(layout);
                                holder.advImage.setImageBitmap(loadedImage);
                                holder.advImage.setScaleType(ScaleType.FIT_XY);
                            }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            
                        }
                        
                    });
        }
        
        // Tagged and cleared for the same reason as the banner, so the callback can reject a
        // bitmap meant for a previous row.
        holder.catImage.setTag(item.getCat_pic());
        holder.catImage.setImageDrawable(null);
        ImageLoader.getInstance().loadImage(item.getCat_pic(),
                DeviceInfo.createDisplayOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if(loadedImage!=null&&loadedImage.getWidth()>0&&loadedImage.getHeight()>0
                                &&imageUri.equals(holder.catImage.getTag())){
                        int width=loadedImage.getWidth();
                        int height=loadedImage.getHeight();
                        // The icon is fixed at 16 dp high and widened by its aspect ratio: a 200 x
                        // 50 bitmap at density 3 is 48 px high and 48 x 4 = 192 px wide.
                        float scale=width/(float)height;
                        
                        float newHeight=dpToPx(16);
                        float newWidth=newHeight*scale;
                        
                        LinearLayout.LayoutParams layout=(LayoutParams) holder.catImage.getLayoutParams();
                        if(layout!=null){
                            layout.width=(int) (newWidth);
                            layout.height=(int) (newHeight);
                            holder.catImage.setLayoutParams(layout);
                            holder.catImage.setImageBitmap(loadedImage);
                            holder.catImage.setScaleType(ScaleType.FIT_XY);
                        }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        
                    }
                    
                });
        if (holder.logoBar != null) {
            // Hidden first, since a recycled view may come from row 0.
            holder.logoBar.setVisibility(View.GONE);
            // 只有第一个条目才显示
            if (position == 0) {
                holder.logoBar.setVisibility(View.VISIBLE);
            }
        }
        // 显示更多按钮
        holder.moreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the column list screen with the whole row item under the
                // GreenColumnArticle key.
                Intent intent = new Intent(context, CityLabColumnListActivity.class);
                intent.putExtra("GreenColumnArticle", item);
                context.startActivity(intent);
            }
        });
        // getSubArticleList must not return null here, as its size is read directly.
        List<ArticleItem> subList = item.getSubArticleList();
        int size = subList.size();
        
        // Cleared on every bind because a recycled row still holds the previous item's sub-article
        // views; each one is inflated again below.
        holder.subArticles.removeAllViews();
        if (size > 0) {
            for (int i = 0; i < subList.size(); i++) {
                LinearLayout v = (LinearLayout) inflater.inflate(
                        R.layout.citylab_sub_article_item_big, null);
                View line = v.findViewById(R.id.green_article_divier_line);
                // The divider is hidden only under the last sub-article.
                if (i == subList.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                bindSubArticle(v, subList.get(i));
                holder.subArticles.addView(v, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        return view;

    }

}
