/*
 * Caches the views of one green-list item so the code filling it can reach the title image, cover
 * article, sub-article and PDF areas, ad slots and headset icon without repeated lookups.
 * initViewHolder assigns every view field from the inflated item. The articleItem field is not set
 * there and must be assigned by whoever binds the data.
 */
package cn.com.obrafen.businessweek.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;

/**
 * 绿色线上的 列表的item样式
 */
public class GreenItemHolder {
    // 标题图片
    public ImageView cat_title;
    // 标题图右边更多
    public View greenCatMore;

    // 封面文章 信息（标题和阅读时间）
    public LinearLayout cover_article_info_ll;
    // 封面文章 标题
    public TextView cover_article_title;
    // 封面文章 阅读信息
    public TextView cover_article_read_info;
    // 封面文章 图片
    public ImageView cover_article_im;

    // 非封面文章区域
    public LinearLayout sub_article_ll;

    public LinearLayout sub_pdf_ll;

    // 广告位区域
    public LinearLayout item_extent_container;

    // 广告位图像
    public ImageView item_extent_im;

    //城市实验室广告位key为 inCat 图像
    public ImageView citylab_adv_im;

    public View citylabLogoBar;

    // 文章信息
    public ArticleItem articleItem;

    public ImageView green_adv_top_im;

    public ImageView style5_headset_img;

    /**
     * 初始化holder 值
     *
     * @param convertView
     */
    public void initViewHolder(View convertView) {
        // Every lookup searches only convertView, and ids missing from a given item layout leave
        // their fields null, so callers must null-check views that only some layouts contain.
        citylabLogoBar = convertView.findViewById(R.id.citylab_logo_bar);
        // 标题图
        cat_title = (ImageView) convertView.findViewById(R.id.cat_title);
        // 标题图右边更多
        greenCatMore = convertView.findViewById(R.id.green_cat_more);

        // 封面文章 区域
        cover_article_info_ll = (LinearLayout) convertView.findViewById(R.id.cover_article_info_ll);
        // 封面文章的 标题和阅读信息
        cover_article_title = (TextView) convertView.findViewById(R.id.cover_article_title);
        cover_article_read_info = (TextView) convertView.findViewById(R.id.cover_article_read_info);
        cover_article_im = (ImageView) convertView.findViewById(R.id.cover_article_im);

        // 非封面文章区域
        sub_article_ll = (LinearLayout) convertView.findViewById(R.id.sub_article_ll);

        // pdf 区域
        sub_pdf_ll = (LinearLayout) convertView.findViewById(R.id.sub_pdf_ll);

        // 广告位区域
        item_extent_container = (LinearLayout) convertView.findViewById(R.id.item_extent_container);

        // 广告位图像
        item_extent_im = (ImageView) convertView.findViewById(R.id.item_extent_im);

        citylab_adv_im = (ImageView) convertView.findViewById(R.id.citylab_adv_im);

        // These two are looked up the same way; style5_headset_img uses the same id as the headset
        // icon in GreenColumnItemHolder.
        green_adv_top_im = (ImageView) convertView.findViewById(R.id.green_adv_top_im);

        style5_headset_img = (ImageView) convertView.findViewById(R.id.style5_headset_img);

    }
}
