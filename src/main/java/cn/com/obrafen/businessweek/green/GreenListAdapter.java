/*
 * Adapter for a list of article columns: each row shows a column category image, an optional top
 * ad, a cover article or banner ad, a stack of sub-articles mixed with bottom ads, and a "more"
 * link. getView recycles rows through ColumnHeaderHolder, so every optional view is reset before
 * it is conditionally shown again. The private helpers pick the cover (getBannerItem), build the
 * sub list (buildSubArticles), bind the ads and sub rows, and open targets on click. The GreenData
 * and PDFData set through the setters add an extension image to row 0 and a PDF gallery to row 1.
 * One PDFGalleryAdapter is kept for the adapter's whole life and refilled each time row 1 is
 * bound.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.PDFActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.GreenListEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.SlateApplication;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

public class GreenListAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts, read display density and resources, and start every activity opened
     * from a click.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the list returned by the presenter's getArticles(), so getCount and getView always
     * read whatever that list currently contains.
     */
    private List<ArticleItem> articles = null;
    /**
     * Created once in the constructor with a fixed item size; bindPdfGallery replaces its items on
     * each bind of row 1.
     */
    private PDFGalleryAdapter pdfAdapter = null;

    /**
     * Read only while row 0 is bound; null or a null pic link leaves the extension block hidden.
     */
    private GreenListEntry.GreenData greenData;
    /**
     * Read only while row 1 is bound; the gallery is added only when its article list is non-null
     * and non-empty.
     */
    private GreenListEntry.PDFData pdfData;

    public GreenListAdapter(GreenPresenter mGreenPersenter, Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.articles = mGreenPersenter.getArticles();

        pdfAdapter = new PDFGalleryAdapter(context);
        // Each PDF item takes half the screen width after 34dp of spacing, e.g. 1080px at density
        // 3: (1080 - 102) / 2 = 489px wide.
        int width = (SlateApplication.screenWidth - dpToPx(34f)) / 2;
        pdfAdapter.setItemWidth(width);

        float ratio = 1.32f;
        // Height is width × 1.32, so 489px gives (int) 645.48 = 645px.
        pdfAdapter.setItemHeight((int) (width*ratio));
    }

    /**
     * Converts dp to pixels with the current density and rounds to the nearest pixel through the
     * +0.5 before truncation, e.g. 22dp at density 2.75 gives 60.5 + 0.5 = 61.
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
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
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem item = articles.get(position);
        ColumnHeaderHolder holder = null;
        if (convertView == null) {
            holder = new ColumnHeaderHolder();
            convertView = inflater.inflate(R.layout.item_green, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ColumnHeaderHolder) convertView.getTag();
        }
        final ColumnHeaderHolder finalHolder = holder;

        // bindGreenBanner only ever shows the top ad, so it is hidden first; otherwise a recycled
        // row would keep the previous column's ad.
        if (holder.advTopImage != null) {
            holder.advTopImage.setVisibility(View.GONE);
        }

        //分类图片
        Log.e("hhjj", "getCat_pic=" + item.getCat_pic());
        // The URL stored as tag lets the async callback below check that this view still belongs
        // to the same item before it draws the bitmap.
        holder.catImage.setTag(item.getCat_pic());
        // Clears the old picture so a recycled row shows nothing until this item's image loads.
        holder.catImage.setImageDrawable(null);
        ImageLoader.getInstance().loadImage(item.getCat_pic(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap mBitmap) {
                // Drops empty bitmaps and results that arrive after the view has been rebound to
                // another URL.
                if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0
                        && imageUri.equals(finalHolder.catImage.getTag())) {
                    // Height is fixed at 22dp and width follows the bitmap's aspect ratio, e.g. a
                    // 300×100 bitmap at density 3 gives height 66px and width 66 × 3 = 198px.
                    float x = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();

                    float height = 22f;
                    height = dpToPx(height);

                    float width = height * x;

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalHolder.catImage.getLayoutParams();
                    if (params != null) {
                        params.width = (int) width;
                        params.height = (int) height;
                        finalHolder.catImage.setLayoutParams(params);
                        finalHolder.catImage.setImageBitmap(mBitmap);
                        finalHolder.catImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        bindGreenBanner(item, holder);

        // 封面
        final ArticleItem cover = getBannerItem(item);

        holder.moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the whole column item, not just its id, to the column list screen.
                Intent mIntent = new Intent(context, GreenColumnListActivity.class);
                mIntent.putExtra("GreenColumnArticle", item);
                context.startActivity(mIntent);

            }
        });

        // 封面
        // A column without articles (and without a banner ad) has no cover: its cover views hide.
        holder.coverImage.setVisibility(cover == null ? View.GONE : View.VISIBLE);
        if (cover == null) {
            holder.coverInfo.setVisibility(View.GONE);
        } else {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.coverImage.getLayoutParams();
        if (params != null) {

            // The cover always spans the full screen width; only its height depends on whether it
            // is a banner ad.
            int width = SlateApplication.screenWidth;

            params.width = width;

            if ("bannerAvd".equals(cover.getSourceFromTag())) {
                //绿色周刊细节页面封面广告大图
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Banner ad height is 0.7786 × width, e.g. 1080px wide gives (int) 840.88 = 840px;
                // the impression is reported each time the row binds an ad cover.
                params.height = (int) (0.7786f * (float) width);
                AdvHelper.reportImpression(cover);

            } else {
                // Article covers use width / 1.778, so 1080px gives 607px.
                params.height = (int) (width / 1.778f);
            }

            holder.coverImage.setLayoutParams(params);
        }
        ImageLoader.getInstance().displayImage(cover.getPreviewUrl(),
                holder.coverImage, DeviceInfo.createDisplayOptions());

        // The info strip beside the image is hidden for banner ads and shown otherwise, so
        // recycled rows get the right state either way.
        if ("bannerAvd".equals(cover.getSourceFromTag())) {
            //绿色周刊细节页面封面广告大图右侧
            holder.coverInfo.setVisibility(View.GONE);
        } else {
            holder.coverInfo.setVisibility(View.VISIBLE);
        }
        holder.coverInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Column type 6 or a banner-ad cover opens the cover's first slate link through
                // the router; any other cover opens the article screen.
                if (item.getProperty().getType() == 6 || "bannerAvd".equals(cover.getSourceFromTag())) {
                    String link = cover.getSlateLinkList().get(0);
                    LinkRouter.openLink(context, link, true, "", true);
                } else {
                    openArticle(cover);
                }
            }
        });

        holder.coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image click sends the same link through the ad click handler and reports a
                // click, unlike the info strip above, which only routes the link.
                if (item.getProperty().getType() == 6 || "bannerAvd".equals(cover.getSourceFromTag())) {
                    String link = cover.getSlateLinkList().get(0);
                    AdvUtils.onAdvClick(context, link);
                    AdvHelper.reportClick(cover);
                } else {
                    openArticle(cover);
                }
            }
        });

        // The title is rebuilt from empty because append would otherwise add to the text left by a
        // recycled row; the prefix icon is appended before the title so it sits in front of it.
        if (TextUtils.isEmpty(cover.getTitle())) {
            holder.coverTitle.setVisibility(View.GONE);
        } else {
            holder.coverTitle.setVisibility(View.VISIBLE);
            holder.coverTitle.setText("");
            holder.coverTitle.clearComposingText();
            setTitlePrefix(holder.coverTitle, 1.0f, cover);
            holder.coverTitle.append(cover.getTitle());

        }
        // A negative read time hides the line; zero and above are shown as minutes.
        if (cover.getReadtime() < 0) {
            holder.coverReadInfo.setVisibility(View.GONE);
        } else {
            holder.coverReadInfo.setVisibility(View.VISIBLE);
            holder.coverReadInfo.setText(String.format("阅读完需 %s 分钟", String.valueOf(cover.getReadtime())));
        }

        // A layout without the headset view skips this block; otherwise the icon is shown only for
        // covers with audio.
        if (holder.headsetImageView != null) {
            if (cover.isHasAudio()) {
                holder.headsetImageView.setVisibility(View.VISIBLE);
                holder.headsetImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(context, ListeningPlayerActvity.class);
                        mIntent.putExtra("currentItem", cover);
                        mIntent.putExtra("autoPlay", true);
                        context.startActivity(mIntent);
                    }
                });
            } else {
                holder.headsetImageView.setVisibility(View.GONE);
            }
        }

        }
        // Ordinary sub-articles already merged with the column's bottom ads.
        List<ArticleItem> subListContainBottomADV = buildSubArticles(item);

        List<ArticleItem> subList = subListContainBottomADV;
        int count = subList.size();

        // Recycled rows keep their old child views, so the container is emptied before the new
        // list is added.
        holder.subArticles.removeAllViews();
        if (count > 0) {
            for (int i = 0; i < subList.size(); i++) {
                final ArticleItem each = subList.get(i);
                // Bottom ads get their own layout and report an impression on every bind; articles
                // use the sub-article layout with 13dp side margins.
                if ("bannerAvd".equals(each.getSourceFromTag())) {
                    addBottomAdvView(each, holder.subArticles);
                    AdvHelper.reportImpression(each);

                } else {
                    LinearLayout child = (LinearLayout) inflater.inflate(
                            R.layout.green_sub_article_item_big, null);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from
                    // content.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.leftMargin = DeviceInfo.dpToPx(context, 13);
                    layoutParams.rightMargin = DeviceInfo.dpToPx(context, 13);
                    bindSubArticleView(child, each);
                    holder.subArticles.addView(child, layoutParams);
                }
            }
        }

        // Hidden by default so only row 0 with a GreenData picture shows it, even when a row-0
        // view is recycled into another position.
        holder.extentContainer.setVisibility(View.GONE);
        if (position == 0) {//第一组添加上面拓展板块
            if (greenData != null && greenData.getPic_link() != null) {
                holder.extentContainer.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(greenData.getPic_link(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap mBitmap) {
                        if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
                            // Scales the image to full screen width while keeping its ratio, e.g.
                            // a 750×300 image on a 1080px screen gives height 0.4 × 1080 = 432px.
                            float x = (float) mBitmap.getHeight() / mBitmap.getWidth();
                            float width = SlateApplication.screenWidth;
                            float height = x * width;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalHolder.extentImage.getLayoutParams();
                            if (params != null) {
                                params.width = (int) width;
                                params.height = (int) height;
                                finalHolder.extentImage.setLayoutParams(params);
                                finalHolder.extentImage.setImageBitmap(mBitmap);
                                finalHolder.extentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                holder.extentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is turned into a web slate link; links containing
                        // "green-data-active" use the six-argument router call with false, true,
                        // all others the five-argument call with true.
                        String slateLink = "slate://web/" + greenData.getLink();
                        if (slateLink.contains("green-data-active")) {
                            LinkRouter.openLink(context, slateLink, true, "", false, true);
                        } else {
                            LinkRouter.openLink(context, slateLink, true, "", true);
                        }
                        ActivityHelper.onGreenExtentOpened(context);
                    }
                });
            }
        }

        // Cleared for every row so a recycled row-1 view does not carry its gallery to another
        // position.
        holder.pdfContainer.removeAllViews();
        if (position == 1) { //第二组添加中间pdf模块
            if (pdfData != null && pdfData.getArticle_list() != null && pdfData.getArticle_list().size() > 0) {
                bindPdfGallery(holder.pdfContainer);
            }
        }
        return convertView;
    }

    /**
     * 由栏目文章获取封面文章
     */
    private ArticleItem getBannerItem(ArticleItem column) {
        ArticleItem bannerItem = null;
        bannerItem = AdvUtils.getGreenBannerAdv(column);
        if (bannerItem != null) {
            return bannerItem;
        }

        List<ArticleItem> list = column.getSubArticleList();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            ArticleItem temp = list.get(i);
            if (temp.getStyle() == 1) {
                bannerItem = temp;
                break;
            }
        }
        if (bannerItem == null && count > 0) {
            bannerItem = list.get(0);
        }
        return bannerItem;
    }

    /**
     * 底部默认子文章和推广大图混合
     */
    private List<ArticleItem> buildSubArticles(ArticleItem columnItem) {
        List<ArticleItem> listSource = columnItem.getSubArticleList();
        List<ArticleItem> list = new ArrayList<>();
        int count = listSource.size();

        ArticleItem bannerAdvItem = AdvUtils.getGreenBannerAdv(columnItem);

        if (bannerAdvItem != null) {
            if (count >= 3) {
                for (int i = 0; i < 3; i++) {
                    ArticleItem temp = listSource.get(i);
                    list.add(temp);
                }
            } else {
                list.addAll(listSource);
            }
        } else {
            for (int i = 0; i < count; i++) {
                ArticleItem temp = listSource.get(i);
                if (temp.getStyle() != 1) {
                    list.add(temp);
                }
            }
        }

        return AdvUtils.insertAndSortAditems(list, AdvUtils.getGreenBannerBottomAdvs(columnItem));
    }

    /**
     * Starts the configured article activity with the id as a string, the source tag "GREEN" and
     * the item itself.
     */
    private void openArticle(ArticleItem cover) {
        Intent intent = new Intent(context, CommonApplication.articleActivityClass);
        intent.putExtra("key_push_article_id", "" + cover.getArticleId());
        intent.putExtra("key_push_article_source", "GREEN");
        intent.putExtra("key_push_article", cover);
        context.startActivity(intent);
    }

    /**
     * Looks in the global ad list under GREEN_BANNER_TOP for the first ad whose tag name equals
     * the column's category id. Nothing is shown when no ad list, key, match or image URL exists,
     * leaving the top image hidden as getView set it.
     */
    private void bindGreenBanner(final ArticleItem articleItem, final ColumnHeaderHolder holder) {

        if (CommonApplication.advList != null) {
            AdvList advList = CommonApplication.advList;
            if (ListUtils.containsKey(advList.getAdvMap(), AdvList.GREEN_BANNER_TOP)) {
                List<AdvList.AdvItem> advItemList = advList.getAdvMap().get(AdvList.GREEN_BANNER_TOP);

                String indexUrl = "";
                String urlLink = "";
                if (ListUtils.isNotEmpty(advItemList)) {
                    for (AdvList.AdvItem advItem : advItemList) {//遍历所有的广告位，找到匹配当前articleItem的CatId的广告
                        if (advItem.getTagname().equals(articleItem.getCat_id())) {
                            if (ListUtils.isNotEmpty(advItem.getSourceList())) {
                                indexUrl = advItem.getSourceList().get(0).getUrl();
                                urlLink = advItem.getSourceList().get(0).getLink();
                            }
                            // A vertical source, when present, replaces the image URL and link
                            // taken from the plain source list.
                            if (ListUtils.isNotEmpty(advItem.getSourceListV())) {
                                indexUrl = advItem.getSourceListV().get(0).getUrl();
                                urlLink = advItem.getSourceListV().get(0).getLink();
                            }
                            break;
                        }
                    }
                }

                // An ad with no sources, or a match that was never found, leaves indexUrl empty
                // and ends here.
                if (TextUtils.isEmpty(indexUrl)) {
                    return;
                }

                holder.advTopImage.setVisibility(View.VISIBLE);

                // A stand-alone item carrying the ad's slate link and picture, used only to report
                // the click.
                final ArticleItem linkItem = new ArticleItem();
                final String slateLink = "slate://web/" + urlLink;
                linkItem.setSlateLink(slateLink);

                List<ArticleItem.Picture> plist = new ArrayList<ArticleItem.Picture>();
                ArticleItem.Picture p = new ArticleItem.Picture();
                p.setUrl(indexUrl);
                plist.add(p);
                // Also replaces the column item's own picture list with the ad picture.
                articleItem.setPicList(plist);
                linkItem.setPicList(plist);

                ImageLoader.getInstance()
                        .loadImage(indexUrl,
                                DeviceInfo.createDisplayOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                                            float x = (float) loadedImage.getHeight() / loadedImage.getWidth();
                                            // The top ad spans the screen width minus 26dp, with
                                            // height from the image ratio, e.g. 1080px at density
                                            // 3: width 1002px, and a 2:1 image gives 501px.
                                            float width = SlateApplication.screenWidth - dpToPx(26f);
                                            float height = x * width;
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.advTopImage.getLayoutParams();
                                            if (params != null) {
                                                params.width = (int) width;
                                                params.height = (int) height;
                                                holder.advTopImage.setLayoutParams(params);
                                                holder.advTopImage.setImageBitmap(loadedImage);
                                                holder.advTopImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });

                holder.advTopImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvUtils.onAdvClick(context, slateLink);
                        AdvHelper.reportClick(linkItem);
                    }
                });
            }
        }
    }

    /**
     * Inflated with the parent for layout params but attached by hand; the image is set to the
     * full screen width and 0.32 of it in height, e.g. 1080 × 0.32 = 345px.
     */
    private void addBottomAdvView(final ArticleItem articleItem, LinearLayout parent) {
        String indexUrl = AdvUtils.getImageUrl(articleItem);
        LinearLayout child = (LinearLayout) inflater.inflate(R.layout.green_sub_bottom_adv_item, parent, false);
        ImageView imageView = (ImageView) child.findViewById(R.id.sub_article_im);
        ViewGroup.LayoutParams imParams = imageView.getLayoutParams();
        if (imParams != null) {
            int maxWidth = SlateApplication.screenWidth;
            int maxHeight = (int) (SlateApplication.screenWidth * 0.32);
            imParams.width = maxWidth;
            imParams.height = maxHeight;
            imageView.setLayoutParams(imParams);
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        parent.addView(child);
        ImageLoader.getInstance().displayImage(indexUrl, imageView, DeviceInfo.createDisplayOptions());
        // The whole ad row is clickable and sends the item's own slate link to the ad click
        // handler before the click is reported.
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String slateLink = articleItem.getSlateLink();
                AdvUtils.onAdvClick(context, slateLink);
                AdvHelper.reportClick(articleItem);
            }
        });
    }

    /**
     * 绑定子文章的内容控件
     */
    private void bindSubArticleView(LinearLayout v, final ArticleItem articleItem) {
        TextView titleView = (TextView) v.findViewById(R.id.sub_article_title);
        TextView readInfoView = (TextView) v.findViewById(R.id.sub_article_read_info);
        ImageView imageView = (ImageView) v.findViewById(R.id.sub_article_im);
        ImageView headsetImageView = (ImageView) v.findViewById(R.id.style5_headset_img);

        ImageLoader.getInstance().displayImage(articleItem.getPreviewUrl(),
                imageView, DeviceInfo.createDisplayOptions());
        // Cleared before the prefix and title are appended; the prefix icon is drawn at 0.75 of
        // its size here against 1.0 for the cover.
        titleView.setText("");
        titleView.clearComposingText();
        setTitlePrefix(titleView, 0.75f, articleItem);
        titleView.append(articleItem.getTitle());
        // Unlike the cover, the read time is shown even when negative.
        readInfoView.setText(String.format("阅读完需 %s 分钟", String.valueOf(articleItem.getReadtime())));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //类型为6时打开链接，否则跳转到文章详情页面
                if (articleItem.getProperty().getType() == 6) {
                    String link = articleItem.getSlateLinkList().get(0);
                    LinkRouter.openLink(context, link, true, "", true);
                } else {
                    openArticle(articleItem);
                }
            }
        });

        if (headsetImageView != null) {
            // Hidden first, then shown with a player click only when the article has audio.
            headsetImageView.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                headsetImageView.setVisibility(View.VISIBLE);
                headsetImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(context, ListeningPlayerActvity.class);
                        mIntent.putExtra("currentItem", articleItem);
                        mIntent.putExtra("autoPlay", true);
                        context.startActivity(mIntent);
                    }
                });

            } else {
                headsetImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定绿色周刊pdf画廊
     */
    private void bindPdfGallery(final LinearLayout pdfContainer) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_green_pdf_view, null);
        pdfContainer.addView(root, new LinearLayout.LayoutParams(-1, -2));
        ImageView titleImage = (ImageView) root.findViewById(R.id.pdf_title_im);
        final Gallery gallery = (Gallery) root.findViewById(R.id.pdf_gallery);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery position is passed straight to the shared adapter. Items with source
                // "pdfAvd" are ads: a click is reported and their link opened. Others are wrapped
                // as a one-page article holding the PDF link and title and opened in PDFActivity.
                GreenListEntry.PDFItem item = (GreenListEntry.PDFItem) pdfAdapter.getItem(position);
                if ("pdfAvd".equals(item.getSource())) {
                    AdvHelper.reportClick(AdvUtils.transferPDFItem(item));
                    AdvUtils.onAdvClick(context, item.getLink());
                } else {

                    ArticleItem pdfArticle = new ArticleItem();
                    List<ArticleItem.PhonePageList> pdfPageList = new ArrayList<ArticleItem.PhonePageList>();
                    ArticleItem.PhonePageList page = new ArticleItem.PhonePageList();
                    page.setUrl(item.getLink());
                    pdfPageList.add(page);
                    pdfArticle.setPageUrlList(pdfPageList);
                    pdfArticle.setTitle(item.getTitle());
                    Intent mIntent = new Intent(context, PDFActivity.class);
                    mIntent.putExtra("pdf_article_item", pdfArticle);
                    context.startActivity(mIntent);
                    ActivityHelper.onGreenPdfOpened(context);
                }

            }
        });

        ImageView mArrowLeft = (ImageView) root.findViewById(R.id.pdf_gallery_arrow_left_im);
        ImageView mArrowRight = (ImageView) root.findViewById(R.id.pdf_gallery_arrow_right_im);

        mArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows step the selection back or forward by one with animation.
                int startP = gallery.getSelectedItemPosition() - 1;
                gallery.setSelection(startP, true);
            }
        });
        mArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int endP = gallery.getSelectedItemPosition() + 1;
                gallery.setSelection(endP, true);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageLoader.getInstance().displayImage(pdfData.getCat_pic(), titleImage, DeviceInfo.createDisplayOptions());

        // The PDF list is merged with the PDF ads by AdvUtils before it replaces the shared
        // adapter's items.
        List<GreenListEntry.PDFItem> pdfAdv = AdvUtils.insertAndSortPdfAdItems(pdfData.getArticle_list(), AdvUtils.getPDFAdv());
        pdfAdapter.setArticleItems(pdfAdv);
        gallery.setAdapter(pdfAdapter);
        gallery.setSelection(300);
    }

    /**
     * Appends an icon for articles whose level is above 0; it never clears the text, so callers
     * empty the view first. The first two characters of the string are replaced by the drawable,
     * and the two trailing spaces keep it apart from the title. Bounds scale by x, e.g. a 40×40
     * drawable at 0.75 becomes 30×30.
     */
    private void setTitlePrefix(TextView pageTitleTextView, float x, final ArticleItem articleItem) {
        if (pageTitleTextView != null) {
            if (articleItem.getProperty().getLevel() > 0) {
                Drawable d = context.getResources().getDrawable(R.drawable.green_title_prefix);
                d.setBounds(0, 0, (int) (d.getMinimumWidth() * x), (int) (d.getMinimumHeight() * x));
                DrawableSpan span = new DrawableSpan(d);
                SpannableString ss = new SpannableString("图片  ");
                ss.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageTitleTextView.append(ss);
            }
        }
    }

    /**
     * Read when row 0 is bound, so rows already on screen change only after they are bound again.
     */
    public void setGreenData(GreenListEntry.GreenData greendata) {
        this.greenData = greendata;
    }

    /**
     * Read when row 1 is bound; the same rebinding rule applies as for setGreenData.
     */
    public void setPdfData(GreenListEntry.PDFData pdfData) {
        this.pdfData = pdfData;
    }
}
