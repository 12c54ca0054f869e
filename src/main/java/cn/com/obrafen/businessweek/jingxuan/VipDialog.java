package cn.com.obrafen.businessweek.jingxuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.obrafen.businessweek.R;
import cn.com.ralrinix.util.Navigator;

/**
 * Shown when a member-only page (a back issue) is opened without the right: it says so and offers
 * the membership page (Navigator.openVipIntro).
 */
public class VipDialog {

    public VipDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.vip_dialog_title)
                .setMessage(R.string.vip_dialog_message)
                .setPositiveButton(R.string.vip_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.openVipIntro(context, false);
                    }
                })
                .setNegativeButton(R.string.vip_dialog_cancel, null)
                .show();
    }
}
