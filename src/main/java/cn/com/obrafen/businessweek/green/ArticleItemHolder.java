/*
 * Holds the child views of one article row, looked up once by bindViews so ColumnArticleAdapter
 * can fill them directly.
 */
package cn.com.obrafen.businessweek.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class ArticleItemHolder {
    public TextView title;
    public TextView readInfo;
    public ImageView image;
    public ImageView headsetImage;
    public RelativeLayout container;

    /**
     * Each field is a plain findViewById result, so an id missing from the inflated layout leaves
     * that field null; this is why the adapter checks headsetImage before use.
     */
    public void bindViews(View view) {
        title = (TextView) view.findViewById(R.id.sub_article_title);
        readInfo = (TextView) view
                .findViewById(R.id.sub_article_read_info);
        image = (ImageView) view.findViewById(R.id.sub_article_im);
        headsetImage = (ImageView) view.findViewById(R.id.style5_headset_img);
        container = (RelativeLayout) view.findViewById(R.id.sub_article_rl);
    }
}
