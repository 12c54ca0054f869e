package cn.com.obrafen.util;

import android.content.Context;

import cn.com.drararel.SlateApplication;
import cn.com.obrafen.CommonApplication;

/**
 * Makes sure the screen-dependent values that the template views are built with (the screen
 * size behind "width*0.5"-like sizes) are known before a page is built.
 */
public class ConfigHelper {

    /** Reads the screen size (and the values fitted to it) when it is not known yet. */
    public static void init(Context context) {
        if (SlateApplication.screenWidth > 0 && SlateApplication.screenHeight > 0) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof CommonApplication) {
            ((CommonApplication) app).initScreenInfo();
            ((CommonApplication) app).initScreenConfig();
        } else if (app instanceof SlateApplication) {
            ((SlateApplication) app).initScreenInfo();
        }
    }

    /**
     * The membership offer after a favourite in the weekly edition (app type 20): members may keep
     * favourites and read every article; "去开通" opens the membership page.
     */
    public static void showBuyDialog(final Context context) {
        new android.app.AlertDialog.Builder(context)
                .setMessage("开通会员后可收藏并阅读全部文章")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开通", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        cn.com.ralrinix.util.Navigator.openVipIntro(context, false);
                    }
                }).show();
    }
}
