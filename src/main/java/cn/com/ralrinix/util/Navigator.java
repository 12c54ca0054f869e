package cn.com.ralrinix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;

import cn.com.ralrinix.LoginActivity;

/**
 * Opens the account screens.
 */
public class Navigator {

    /**
     * Opens the login screen. From an activity it is started for a result with requestCode, so the
     * caller learns when the user has logged in; from any other context it starts in a new task.
     */
    public static void openLogin(Context context, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * True when a user is logged in and the server marked the account as a member (its vip
     * field is set and not "0").
     */
    public static boolean isVipEnabled(Context context) {
        UserInfo user = UserUtils.getLoginUser(context);
        return user != null && !TextUtils.isEmpty(user.getVip()) && !"0".equals(user.getVip());
    }

    /** Copies text to the clipboard and tells the user it was copied. */
    public static void copyText(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        android.widget.Toast.makeText(context, "已复制: " + text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
