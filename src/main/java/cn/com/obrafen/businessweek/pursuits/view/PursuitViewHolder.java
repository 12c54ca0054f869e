/*
 * Holds the views of one pursuits section, found by id once in bind, so later code can reach the
 * title bar, logo, title text and sub-article container without searching again.
 */
package cn.com.obrafen.businessweek.pursuits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class PursuitViewHolder {

    public View rootView;
    public View titleView;
    public ImageView logoImage;
    public LinearLayout subArticleLayout;
    public TextView titleText;

    /**
     * Must run before any field is read; until then the fields are null, and an id missing from
     * the view also leaves its field null.
     */
    public void bind(View view) {
        this.rootView = view;
        titleView = view.findViewById(R.id.pursuits_title_view);
        logoImage = (ImageView) view.findViewById(R.id.pursuits_logo_im);
        titleText = (TextView) view.findViewById(R.id.pursuits_title_tv);
        subArticleLayout = (LinearLayout) view.findViewById(R.id.sub_article_ll);

    }
}
