package cn.com.ralrinix.vip;

import android.widget.ImageView;

import cn.com.ralrinix.R;

/**
 * The app's own icon of a membership level, for levels whose icon the server does not give:
 * by level id (the news level, the markets level, the Green level; others get the news icon).
 */
public class VipIconHelper {

    public static void setIcon(ImageView view, String levelId) {
        int res = R.drawable.my_vip_businessweek_im;
        if ("app1_vip_2_2022".equals(levelId) || "2".equals(levelId)) {
            res = R.drawable.my_vip_markets_im;
        } else if ("bbwcsub_oneyear_sub_green".equals(levelId) || "4".equals(levelId)) {
            res = R.drawable.my_vip_green_im;
        }
        view.setImageResource(res);
    }
}
