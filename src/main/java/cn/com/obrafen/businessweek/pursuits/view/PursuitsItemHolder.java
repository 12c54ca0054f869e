/*
 * Caches the views of one pursuits list row, found by id once in initViewHolder: the row itself,
 * its title bar, logo icon, title text and the LinearLayout that holds sub-articles.
 */
package cn.com.obrafen.businessweek.pursuits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

/**
 * 追寻Item的ViewHolder
 */
public class PursuitsItemHolder {
    public View convertView;
    public View pursuitsTitleView;
    public ImageView titleIcon;
    public TextView title;
    public LinearLayout subArticleLl;

    public void initViewHolder(View convertView) {
        // Keeps the row so code holding only the holder can still reach the whole row.
        this.convertView = convertView;
        pursuitsTitleView = convertView
                .findViewById(R.id.pursuits_title_view);
        titleIcon = (ImageView) convertView
                .findViewById(R.id.pursuits_logo_im);
        title = (TextView) convertView
                .findViewById(R.id.pursuits_title_tv);
        subArticleLl = (LinearLayout) convertView
                .findViewById(R.id.sub_article_ll);
    }
}
