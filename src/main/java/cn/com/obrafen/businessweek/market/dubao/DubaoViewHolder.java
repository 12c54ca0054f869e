/*
 * Holds the four views of one child row so the adapter looks them up once per inflated view;
 * initViews must run before any field is read.
 */
package cn.com.obrafen.businessweek.market.dubao;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class DubaoViewHolder {
    public TextView date, title, desc;
    public ImageView headsetIcon;

    public void initViews(View view) {
        date = (TextView) view.findViewById(R.id.shang_jilu_date);
        title = (TextView) view.findViewById(R.id.shang_jilu_title);
        desc = (TextView) view.findViewById(R.id.shang_jilu_desc);
        headsetIcon = (ImageView)view.findViewById(R.id.style5_headset_img);
    }

}
