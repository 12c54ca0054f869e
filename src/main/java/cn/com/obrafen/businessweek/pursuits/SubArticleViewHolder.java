/*
 * Holds the views of one PursuitsColumnAdapter row so recycled rows skip findViewById. Call
 * bindViews once on a freshly inflated row. Any id missing from the layout leaves its field null,
 * which is why the adapter checks headsetIcon before using it. The adapter never reads rootLayout.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class SubArticleViewHolder {
    public TextView title;
    public TextView desc;
    public TextView readInfo;
    public TextView readTime;
    public LinearLayout readTimeLayout;
    public ImageView thumbnail;
    public ImageView headsetIcon;
    public RelativeLayout rootLayout;

    public void bindViews(View view) {
        title = view.findViewById(R.id.sub_article_title);
        desc = view.findViewById(R.id.sub_article_desc);
        readInfo = view.findViewById(R.id.sub_article_read_info);
        readTime = view.findViewById(R.id.sub_article_read_time);
        readTimeLayout = view.findViewById(R.id.sub_article_read_time_ll);
        thumbnail = view.findViewById(R.id.sub_article_im);
        headsetIcon = view.findViewById(R.id.style5_headset_img);
        rootLayout = view.findViewById(R.id.sub_article_rl);
    }
}
