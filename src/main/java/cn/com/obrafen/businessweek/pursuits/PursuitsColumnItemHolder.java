/*
 * Holds the child views of one pursuits column row, looked up once by id in initViewHolder, so the
 * list adapter can store the holder as the row's tag and rebind a recycled row without searching
 * its views again.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

/**
 * 追寻栏目独自的ViewHolder
 */
public class PursuitsColumnItemHolder {

    public TextView sub_article_title;
    public TextView sub_article_desc;
    public TextView sub_article_read_info;
    public ImageView sub_article_im;
    public RelativeLayout sub_article_rl;
    /**
     * Stays null when the inflated layout has no style5_headset_img view, which is why the adapter
     * checks it before use.
     */
    public ImageView headsetIconImg;

    public void initViewHolder(View convertView) {
        sub_article_title = (TextView) convertView
                .findViewById(R.id.sub_article_title);
        sub_article_desc = (TextView) convertView
                .findViewById(R.id.sub_article_desc);
        sub_article_read_info = (TextView) convertView
                .findViewById(R.id.sub_article_read_info);
        sub_article_im = (ImageView) convertView
                .findViewById(R.id.sub_article_im);
        headsetIconImg = (ImageView) convertView
                .findViewById(R.id.style5_headset_img);
        sub_article_rl = (RelativeLayout) convertView
                .findViewById(R.id.sub_article_rl);
    }
}
