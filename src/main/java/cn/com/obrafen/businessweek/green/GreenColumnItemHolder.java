/*
 * Holds the views of one column-list row so an adapter can fill them after a single lookup pass:
 * create it, call initViewHolder on the inflated row, then write to the public fields.
 */
package cn.com.obrafen.businessweek.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

/**
 * 绿色线上 更多专栏的item样式
 */
public class GreenColumnItemHolder {
    // 文章 标题
    public TextView sub_article_title;
    // 文章 阅读信息
    public TextView sub_article_read_info;
    // 文章 图片
    public ImageView sub_article_im;
    // 耳机图标
    public ImageView headsetIconImg;

    public RelativeLayout sub_article_rl;

    /**
     * 初始化holder 值
     *
     * @param convertView
     */
    public void initViewHolder(View convertView) {

        // Each lookup searches only convertView's hierarchy, and an id missing from that layout
        // leaves its field null, which is why callers check headsetIconImg before using it.
        sub_article_title = (TextView) convertView.findViewById(R.id.sub_article_title);
        sub_article_read_info = (TextView) convertView.findViewById(R.id.sub_article_read_info);
        sub_article_im = (ImageView) convertView.findViewById(R.id.sub_article_im);
        headsetIconImg = (ImageView) convertView.findViewById(R.id.style5_headset_img);
        sub_article_rl = (RelativeLayout) convertView.findViewById(R.id.sub_article_rl);

    }

}
