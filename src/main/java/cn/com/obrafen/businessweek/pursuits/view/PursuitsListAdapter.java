/*
 * Backs a list of sections where each row is an advert, a block of sub-categories, or a strip of
 * sub-articles, with the row layout picked from the item's style number. updatePursuitsListData
 * merges adverts into the top-level list and into each section's sub-article list, matching on tag
 * name, then asks the list to redraw. getView inflates a fresh row on every call and fills it
 * through the refresh and item-view helpers below. Those helpers share the inflater, the context
 * and dip2px to size the views. Taps start other activities through the same context.
 */
package cn.com.obrafen.businessweek.pursuits.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.pursuits.PursuitsColumnListActivity;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdvTools;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.util.PursuitsAvdUtil;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PursuitsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Holds the rows in display order, adverts included; updatePursuitsListData replaces it, and
     * getCount, getItem and getView read it.
     */
    private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();

    private Context context;


    public PursuitsListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds the rows in two passes. First it merges the top-level advert list into the incoming
     * items. Then it walks each non-advert row and merges tagged adverts into its sub-article
     * lists, either in every sub-category or in the row itself.
     */
    public void updatePursuitsListData(List<ArticleItem> articleItemList) {
        // The field then points to the list that insertAndSortAditems returns, so this clear only
        // empties the old list object.
        articleItems.clear();
        List<ArticleItem> citylabTagNameAdv = AdvUtils.getPursuitsAdvInListItem();
        articleItems = AdvUtils.insertAndSortAditems(articleItemList, AdvUtils.getPursuitsAdvInList());
        for (int i = 0, size = articleItems.size(); i < size; i++) {
            ArticleItem articleItem = articleItems.get(i);
            // An advId of zero marks an ordinary section. Advert rows get no nested adverts.
            if (articleItem.getAdvId() == 0) {
                // Sub-categories take priority: when a row has them, its own sub-article list is
                // not merged here.
                if (!articleItem.getSubCats().isEmpty()) {
                    List<ArticleItem> list = articleItem.getSubCats();
                    for (int j = 0; j < list.size(); j++) {
                        ArticleItem articleItem1 = list.get(j);
                        updateInsertAndSortAdItems(articleItem1.getCat_id(), articleItem1, citylabTagNameAdv);
                    }
                } else if (!articleItem.getSubArticleList().isEmpty()) {
                    updateInsertAndSortAdItems(articleItem.getCat_id(), articleItem, citylabTagNameAdv);
                }
            }
        }
        // Without this call the attached list keeps drawing the old rows and the old count.
        this.notifyDataSetChanged();
    }

    /**
     * Keeps only the tagged adverts whose tag name exactly equals catId, merges them into the
     * item's sub-articles and stores the result back on the item. An item with no sub-articles is
     * left untouched, so adverts are never added to an empty section.
     */
    private void updateInsertAndSortAdItems(String catId, ArticleItem articleItem, final List<ArticleItem> citylabTagNameAdvList) {
        List<ArticleItem> articleItemList = articleItem.getSubArticleList();
        if (articleItemList.isEmpty())
            return;
        List<ArticleItem> tagNameAdvList = new ArrayList<ArticleItem>();
        for (int i = 0; i < citylabTagNameAdvList.size(); i++) {
            ArticleItem advItem = citylabTagNameAdvList.get(i);
            if (advItem.getTagName().equals(catId))
                tagNameAdvList.add(advItem);
        }
        articleItem.setSubArticleList(AdvUtils.insertAndSortAditems(articleItemList, tagNameAdvList));
    }

    @Override
    public int getCount() {
        return articleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return articleItems.get(position);
    }

    /**
     * The position is used as the id, so ids are not stable across updates that insert or reorder
     * rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always inflates a new row for the item's style and ignores the recycled view passed in. A
     * fresh holder is bound to the new row each time.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final PursuitsItemHolder viewHolder = new PursuitsItemHolder();
        final ArticleItem articleItem = articleItems.get(pos);
        int styleType = getItemStyleType(articleItem);
        String nameStr = articleItem.getCatName();
        convertView = getConvertView(styleType);
        viewHolder.initViewHolder(convertView);
        convertView.setTag(viewHolder);
        // Layouts without a title view leave this field null. The title is shown only when the
        // category name is non-empty.
        if (viewHolder.pursuitsTitleView != null) {
            if (!TextUtils.isEmpty(nameStr)) {
                viewHolder.pursuitsTitleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pursuitsTitleView.setVisibility(View.GONE);
            }
        }

        if (viewHolder.titleIcon != null) {
            // Style 22 keeps the icon at a fixed height of 48dp and lets its width follow the
            // image's aspect ratio, so it loads the bitmap and sizes the view itself. Other styles
            // let the loader fill the view directly.
            if (styleType == 22) {
                final int fixedHeight = dip2px(48);
                ImageLoader.getInstance().loadImage(articleItem.getCat_pic(), DeviceInfo.createDisplayOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null && viewHolder.titleIcon != null) {
                            // For example, at density 2.0 fixedHeight is 96; a 200x100 bitmap
                            // gives zoom 0.96 and a width of 192.
                            float zoom = (float) fixedHeight / bitmap.getHeight();
                            int width = (int) (bitmap.getWidth() * zoom);
                            // The cast requires the icon's parent in the style 22 layout to be a
                            // LinearLayout.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.titleIcon.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.width = width;
                                layoutParams.height = fixedHeight;
                                viewHolder.titleIcon.setLayoutParams(layoutParams);
                            }
                            viewHolder.titleIcon.setImageBitmap(bitmap);
                            viewHolder.titleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            } else {
                ImageLoader.getInstance().displayImage(articleItem.getCat_pic(), viewHolder.titleIcon, DeviceInfo.createDisplayOptions());
            }
            Log.e("hhjj", "getCat_pic==" + articleItem.getCat_pic());
        }

        // An advert row returns a different view built by getAdvContent, so the holder setup above
        // is dropped for that position. Only non-advert rows log a list show event.
        if (articleItem.getAdvId() != 0) {
            convertView = getAdvContent(articleItem, SlateApplication.width);
        } else if (!articleItem.getSubCats().isEmpty()) {
            refreshSubCatsContentView(viewHolder, articleItem, styleType);
            ActivityHelper.logPursuitsTravelListShow(context, articleItem.getCat_id());
        } else {
            ActivityHelper.logPursuitsTravelListShow(context, articleItem.getCat_id());
            refreshContentView(viewHolder, articleItem, styleType);
            // The more tile goes after the sub-articles, and it is added later on the container's
            // message queue.
            getMoreView(viewHolder.subArticleLl, articleItem, styleType);
        }
        return convertView;
    }


    /**
     * Inflates the advert row and fills its image area at the given width with wrapped height. A
     * tap opens the advert link and reports the click. The impression is reported each time the
     * row is built, which means on every getView call for that position.
     */
    private View getAdvContent(final ArticleItem item, int width) {
        final String url = item.getSlateLink();
        View convertView = inflater.inflate(R.layout.recomend_adv_pursuits_item, null);
        LinearLayout im_ll = (LinearLayout) convertView.findViewById(R.id.av_im_ll);
        PursuitsAvdUtil.inflateAdvView(context, item, im_ll,
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvUtils.onAdvClick(context, url);
                AdvTools.requestClick(item);

            }
        });
        // The tag here is the item itself, unlike normal rows, which carry a PursuitsItemHolder.
        convertView.setTag(item);
        AdvTools.requestImpression(item);
        return convertView;
    }

    /**
     * Styles 25 and 26 share one layout. Any style not listed, including 21, falls back to the
     * default item layout.
     */
    private View getConvertView(final int styleType) {
        View convertView;
        if (styleType == 22) {
            convertView = inflater.inflate(R.layout.item_pursuits_style22, null);
        } else if (styleType == 24) {
            convertView = inflater.inflate(R.layout.item_pursuits_style24, null);
        } else if (styleType == 23) {
            convertView = inflater.inflate(R.layout.item_pursuits_style23, null);
        } else if (styleType == 25 || styleType == 26) {
            convertView = inflater.inflate(R.layout.item_pursuits_style25, null);
        } else {
            convertView = inflater.inflate(R.layout.item_pursuits, null);
        }
        return convertView;
    }

    /**
     * Appends a tile that opens the column list for articleItem. Styles 25 and 26 get no tile, so
     * null is returned for them. The returned tile is not yet attached when this returns, because
     * the add is posted.
     */
    private View getMoreView(LinearLayout container, final ArticleItem articleItem, final int styleType) {
        ViewGroup headerMoreRl = null;
        if (styleType != 25 && styleType != 26) {
            if (styleType == 24) {
                headerMoreRl = (ViewGroup) inflater.inflate(
                        R.layout.pursuits_more_item24, null);
            } else {
                headerMoreRl = (ViewGroup) inflater.inflate(
                        R.layout.pursuits_more_item, null);
            }
            if (headerMoreRl != null) {
                headerMoreRl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, PursuitsColumnListActivity.class);
                        // The whole item is passed as an extra, so ArticleItem must be a type
                        // Intent can carry, Serializable or Parcelable.
                        intent.putExtra("GreenColumnArticle", articleItem);

                        context.startActivity(intent);
                        ActivityHelper.logPursuitsTravelListMoreClick(context, articleItem.getCat_id());
                    }
                });
            }
            // The local is copied to a final variable so the posted Runnable can capture it.
            final ViewGroup finalHeaderMoreRl = headerMoreRl;
            // Added after layout so the measured height of the container is known
            container.post(new Runnable() {
                @Override
                public void run() {
                    int width, height;
                    // Style 24 places the tile full width under the content. Other styles place a
                    // 52dp-wide column, 104px at density 2.0, that matches the container's
                    // measured height.
                    if (styleType == 24) {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                        height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        height = container.getMeasuredHeight();
                        width = dip2px(52);
                    }
                    container.addView(finalHeaderMoreRl,
                            new LinearLayout.LayoutParams(width, height));
                }
            });
        }
        return headerMoreRl;
    }

    /**
     * Rebuilds the row's sub-article strip from scratch. Items with a positive advId become advert
     * views, and the rest become article views, each at the style's item width.
     */
    private void refreshContentView(final PursuitsItemHolder viewHolder, final ArticleItem articleItem, int styleType) {

        List<ArticleItem> subArticleList = articleItem.getSubArticleList();
        LinearLayout.LayoutParams lp = null;
        ViewGroup subArticleItemView = null;
        // The row was just inflated, so this clear only matters if the holder's container is ever
        // reused.
        viewHolder.subArticleLl.removeAllViews();
        for (int i = 0; i < subArticleList.size(); i++) {
            ArticleItem subArticleItem = subArticleList.get(i);
            if (subArticleItem.getAdvId() > 0) {
                subArticleItemView = getPursuitsSubAvdItemView(styleType, subArticleItem);
            } else {
                subArticleItemView = getPursuitsSubSrticleItemView(styleType, subArticleItem);
            }
            if (subArticleItemView != null) {
                lp = new LinearLayout.LayoutParams(getItemWidth(styleType), LinearLayout.LayoutParams.WRAP_CONTENT);
                viewHolder.subArticleLl.addView(subArticleItemView, lp);
            }
        }
    }

    /**
     * Builds one block per sub-category: icon, its sub-articles at item width, and its own more
     * tile. The blocks are stacked full width into the row's container.
     */
    private void refreshSubCatsContentView(final PursuitsItemHolder viewHolder, final ArticleItem articleItem, int styleType) {
        LinearLayout.LayoutParams lp = null;
        ViewGroup subArticleItemView = null;
        viewHolder.subArticleLl.removeAllViews();
        List<ArticleItem> subCats = articleItem.getSubCats();
        for (int i = 0; i < subCats.size(); i++) {
            ArticleItem catArticleItem = subCats.get(i);
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_content_subcat, null);
            ImageView titleIcon = (ImageView) subArticleItemView.findViewById(R.id.pursuits_title_im);
            ImageLoader.getInstance().displayImage(catArticleItem.getCat_pic(), titleIcon, DeviceInfo.createDisplayOptions());
            LinearLayout subCatLl = (LinearLayout) subArticleItemView.findViewById(R.id.subcat_article_ll);
            View divider = subArticleItemView.findViewById(R.id.subcat_article_divider);
            // The divider separates blocks, so only the last block hides it.
            if (i == subCats.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            subCatLl.removeAllViews();
            List<ArticleItem> subArticleList = catArticleItem.getSubArticleList();
            for (int j = 0; j < subArticleList.size(); j++) {
                ArticleItem subArticleItem = subArticleList.get(j);
                lp = new LinearLayout.LayoutParams(getItemWidth(styleType), LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewGroup subItemView;
                if (subArticleItem.getAdvId() > 0) {
                    subItemView = getPursuitsSubAvdItemView(styleType, subArticleItem);
                } else {
                    subItemView = getPursuitsSubSrticleItemView(styleType, subArticleItem);
                }
                // This add has no null check. It relies on advert items here having advId above
                // zero, since getPursuitsSubAvdItemView returns null only when advId is zero or
                // less.
                subCatLl.addView(subItemView, lp);
            }
            getMoreView(subCatLl, catArticleItem, styleType);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.subArticleLl.addView(subArticleItemView, lp);
        }
    }

    /**
     * Styles 24, 25 and 26 use the full screen width. Every other style uses 312dp, 624px at
     * density 2.0; the style 22 branch gives the same value as the default.
     */
    private int getItemWidth(int styleType) {
        int width = 0;
        if (styleType == 24 || styleType == 25 || styleType == 26) {
            width = SlateApplication.width;
        } else if (styleType == 22) {
            width = dip2px(312);
        } else {
            width = dip2px(312);
        }
        return width;
    }

    /**
     * Returns null for a non-advert item. Otherwise the advert area is the item width minus 40dp.
     * At density 2.0 that is 624 - 80 = 544, and style 21 then gets a height of 544 * 1.857 ≈
     * 1010.
     */
    private ViewGroup getPursuitsSubAvdItemView(int styleType, final ArticleItem item) {
        ViewGroup convertView = null;
        if (item.getAdvId() <= 0) {
            return convertView;
        }
        int width = getItemWidth(styleType);
        width -= dip2px(40);
        Log.e("hhjj", "======getPursuitsSubAvdItemView======" + styleType);
        if (styleType == 21) {
            convertView = (ViewGroup) inflater
                    .inflate(R.layout.pursuit_sub_article_avd_item21, null);
            PursuitsAvdUtil.inflateAdvView(context, item,
                    convertView, width, (int)(width * 1.857f));
        } else if (styleType == 22) {
            // Style 22 renders the advert with the ordinary article layout and binding, not an
            // advert layout.
            convertView = getPursuitsSubSrticleItemView(styleType, item);
        } else if (styleType == 24) {
            // A 16:9 box at full screen width. For example, a width of 1080 gives 1080 * 9 / 16 =
            // 607.5, truncated to 607.
            int mHeight = (int) (SlateApplication.width * 9.0 / 16);
            convertView = (ViewGroup) inflater
                    .inflate(R.layout.pursuit_sub_article_avd_item24, null);
            PursuitsAvdUtil.inflateAdvView(context, item, convertView,
                    SlateApplication.width, mHeight);
        } else {
            convertView = (ViewGroup) inflater
                    .inflate(R.layout.pursuit_sub_article_avd_item21, null);
            // Any other style uses the style 21 advert layout with a 1.333 height ratio. For 544px
            // that is about 725.
            PursuitsAvdUtil.inflateAdvView(context, item, convertView, width, (int) (width * 1.333f));
        }
        return convertView;
    }

    /**
     * Picks the sub-article layout for the style, with the default layout for any unlisted style,
     * then binds the item's data into it.
     */
    private ViewGroup getPursuitsSubSrticleItemView(int styleType, final ArticleItem articleItem) {
        ViewGroup subArticleItemView = null;
        if (styleType == 22) {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item22, null);
        } else if (styleType == 24) {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item24, null);
        } else if (styleType == 23) {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item23, null);
        } else if (styleType == 25) {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item25, null);
        } else if (styleType == 26) {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item26, null);
        } else {
            subArticleItemView = (ViewGroup) inflater.inflate(
                    R.layout.pursuit_sub_article_item, null);
        }
        parseSubArticleItemView(subArticleItemView, articleItem, styleType);
        return subArticleItemView;

    }

    /**
     * Binds one sub-article into its layout. Every lookup can return null when the chosen layout
     * lacks that id, which is why most uses are guarded.
     */
    private void parseSubArticleItemView(ViewGroup subArticleItemView, final ArticleItem articleItem, int styleType) {
        ViewGroup subArticleReadInfoLl = (ViewGroup) subArticleItemView
                .findViewById(R.id.sub_article_read_info_ll);
        TextView subArticleReadInfo = (TextView) subArticleItemView
                .findViewById(R.id.sub_article_read_info);
        ImageView subArticleImg = (ImageView) subArticleItemView
                .findViewById(R.id.sub_article_im);
        TextView subArticleTitle = (TextView) subArticleItemView
                .findViewById(R.id.sub_article_title);
        TextView subArticlecommendLabel = (TextView) subArticleItemView
                .findViewById(R.id.sub_article_desc);
        ImageView mAudioIm = (ImageView) subArticleItemView.findViewById(R.id.style5_headset_img);
        LinearLayout imageContainer = (LinearLayout) subArticleItemView.findViewById(R.id.sub_article_ll);
        int width = 0;
        int height = 0;
        String imgUrl = AdvUtils.getImageUrl(articleItem);
        // Styles 25 and 26 draw the image through the advert helper into the container at a
        // computed size. For example, with a screen width of 1080 at density 2.0, style 25 gives
        // 1000 x 562 and style 26 gives 1000 x 608. Other styles load the image URL into the image
        // view.
        if (styleType == 25) {
            width = CommonApplication.width - dip2px(40);
            height = (int) (width * 9.0f / 16);
            PursuitsAvdUtil.inflateAdvView(context, articleItem, imageContainer,
                    width, height);
        } else if (styleType == 26) {
            width = CommonApplication.width - dip2px(20) * 2;
            height = (int) (width * 0.608f);
            PursuitsAvdUtil.inflateAdvView(context, articleItem, imageContainer,
                    width, height);
        } else {
            // This path needs subArticleImg in the layout, because it is used without a null
            // check.
            ImageLoader.getInstance().displayImage(imgUrl, subArticleImg, DeviceInfo.createDisplayOptions());
        }
        if (subArticleTitle != null) {
            subArticleTitle.setText(articleItem.getTitle());
        }
        if (subArticlecommendLabel != null) {
            subArticlecommendLabel.setText(articleItem.getDesc());
        }

        // A read time of zero or less hides the read-info row, but the text below is still set.
        if (articleItem.getReadtime() <= 0) {
            if (subArticleReadInfoLl != null)
                subArticleReadInfoLl.setVisibility(View.GONE);
        }
        if (subArticleReadInfo != null) {
            // The read time fills the %s in this format string.
            subArticleReadInfo.setText(String.format("\u9605\u8bfb\u5b8c\u9700 %s \u5206\u949f", String.valueOf(articleItem.getReadtime())));
        }
        // The headset icon is hidden by default and shown only for items with audio. Tapping it
        // opens the player with autoPlay set to true.
        if (mAudioIm != null) {
            mAudioIm.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                mAudioIm.setVisibility(View.VISIBLE);
                // A black colour filter replaces the colour of the icon's non-transparent pixels.
                mAudioIm.setColorFilter(Color.parseColor("#000000"));
                mAudioIm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else
                mAudioIm.setVisibility(View.GONE);

        }
        if (subArticleItemView != null) {
            subArticleItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Type 6 articles open their first link in a web view
                    if (articleItem.getProperty().getType() == 6) {
                        // This line needs at least one entry in the link list. An empty list
                        // throws here when the row is tapped.
                        String str = (String) articleItem.getSlateLinkList().get(0);
                        LinkRouter.openLink(context, str, true, "", true);
                    } else {
                        gotoArticleDetail(articleItem);
                    }
                }
            });
        }
    }

    /**
     * Opens the class stored in CommonApplication.pushArticleCls. The article id is passed as a
     * string, along with the source label "GREEN" and the full item.
     */
    private void gotoArticleDetail(ArticleItem articleItem) {
        Intent intent = new Intent(context, CommonApplication.pushArticleCls);
        intent.putExtra("key_push_article_id", articleItem.getArticleId() + "");
        intent.putExtra("key_push_article_source", "GREEN");
        intent.putExtra("key_push_article", articleItem);
        context.startActivity(intent);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. For example, 48dp at density
     * 2.625 gives 126.5, which becomes 126. This rounding holds only for positive values.
     */
    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Refills citylabAdvList from the global advert map's IN_CAT entries. If the global list is
     * null, the old contents stay as they were. If the entry is missing or empty, the list ends up
     * empty.
     */
    private void getCitylabAdvList() {
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            citylabAdvList.clear();
            List<AdvList.AdvItem> list = advList.getAdvMap().get(AdvList.IN_CAT);
            if (ListUtils.isNotEmpty(list)) {
                for (AdvList.AdvItem item : list) {
                    citylabAdvList.add(item);
                }
            }
        }
    }

    /**
     * Linear search that returns the first advert whose tag name equals tag, or null when none
     * matches or the list is empty.
     */
    private AdvList.AdvItem getCitylabAdv(String tag) {
        for (int i = 0, size = citylabAdvList.size(); i < size; i++) {
            AdvList.AdvItem item = citylabAdvList.get(i);
            if (item.getTagname().equals(tag))
                return item;
        }
        return null;
    }

    /**
     * Filled by getCitylabAdvList and searched by getCitylabAdv.
     */
    private ArrayList<AdvList.AdvItem> citylabAdvList = new ArrayList<AdvList.AdvItem>();

    /**
     * The raw style number from the item drives every layout, size and tile choice in this
     * adapter.
     */
    private int getItemStyleType(final ArticleItem item) {
        int type = item.getStyle();
        return type;
    }

}
