/*
 * setData rebuilds the row each time: it gathers the group's sub-articles, or the item alone, and
 * adds one vertical box per article to a horizontal LinearLayout inside the scroll view. Box and
 * picture sizes are derived from the screen width, so every box in a row is the same size. Each
 * box's click listener keeps its own article and hands it to ImageHelper.openArticle.
 */
package cn.com.obrafen.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List row of style 5 (an article group): the group's articles side by side in a horizontal
 * strip, each a box with its first picture and its title; a tap opens that article. An article
 * without a group shows itself as the only box.
 */
public class Style5ItemView extends HorizontalScrollView {
    /**
     * Single child of the scroll view; it holds one box per article.
     */
    private final LinearLayout container;

    public Style5ItemView(Context context) {
        this(context, null);
    }

    public Style5ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow past the screen so it can scroll sideways.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ArticleItem item) {
        // Cleared first because a reused row would otherwise keep the previous item's boxes.
        container.removeAllViews();
        if (item == null) {
            return;
        }
        // A new list, so adding the item itself never changes the item's own sub-article list.
        List<ArticleItem> articles = new ArrayList<ArticleItem>();
        if (ListUtils.isNotEmpty(item.getSubArticleList())) {
            articles.addAll(item.getSubArticleList());
        } else {
            articles.add(item);
        }
        // Boxes are 148/375 of the screen width, pictures at a 1.776 width-to-height ratio.
        int boxWidth = (int) (SlateApplication.screenWidth * 148.0F / 375.0F);
        // For example, a 1080 px screen gives boxWidth 1080*148/375 = 426 (426.24 cut down) and an
        // imageHeight of 426/1.776 = 239.
        int imageHeight = (int) (boxWidth / 1.776f);
        // Converted to pixels by the display density, so at density 3 the gap is 24 px and the
        // title's top margin is 12 px.
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        for (final ArticleItem article : articles) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            box.addView(image, new LinearLayout.LayoutParams(boxWidth, imageHeight));
            // Only the first picture is shown; an empty list or an empty first address gets the
            // placeholder drawable instead.
            if (ListUtils.isNotEmpty(article.getPicList())
                    && !TextUtils.isEmpty(article.getPicList().get(0).getUrl())) {
                ImageLoader.getInstance().displayImage(article.getPicList().get(0).getUrl(), image);
            } else {
                ImageHelper.setPlaceholder(image, "new_img_holder_fang");
            }
            TextView title = new TextView(getContext());
            title.setText(article.getTitle());
            title.setTextColor(Color.parseColor("#333333"));
            // Plain setTextSize is in sp, so the title follows the user's font scale.
            title.setTextSize(14);
            // Titles longer than two lines end with an ellipsis, which keeps the boxes close in
            // height.
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(boxWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = gap / 2;
            box.addView(title, titleParams);
            // article is the loop's final variable, so each box opens its own article.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageHelper.openArticle(getContext(), article, CommonArticleActivity.ListType.Default);
                }
            });
            LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(boxWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every box, including the last, gets the gap on its right.
            boxParams.rightMargin = gap;
            container.addView(box, boxParams);
        }
    }
}
