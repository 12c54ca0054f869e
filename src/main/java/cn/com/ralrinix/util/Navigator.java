package cn.com.ralrinix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
}
