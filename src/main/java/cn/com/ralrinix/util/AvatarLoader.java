package cn.com.ralrinix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ralrinix.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows user avatars, cut to a circle, and checks what the user types into the account forms.
 */
public class AvatarLoader {
    private static DisplayImageOptions avatarOptions;

    /** Shows the avatar at url; without a url the placeholder avatar. */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.avatar_placeholder);
            return;
        }
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar_placeholder)
                    .showImageOnFail(R.drawable.avatar_placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    /** True for a mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(Context context, String text) {
        return text != null && text.trim().matches("1\\d{10}");
    }

    /** True for an e-mail address. */
    private static boolean isEmail(String text) {
        return text != null && text.trim().matches("[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * An empty field shakes (with shake) and takes the focus; returns whether text is not empty.
     */
    public static boolean checkNotEmpty(String text, EditText field, Animation shake) {
        if (!TextUtils.isEmpty(text) && text.trim().length() > 0) {
            return true;
        }
        if (field != null) {
            field.requestFocus();
            if (shake != null) {
                field.startAnimation(shake);
            }
        }
        return false;
    }

    /**
     * True when account is a mobile number or an e-mail address; otherwise the user is told so.
     */
    public static boolean checkAccount(Context context, String account) {
        if (isPhoneNumber(context, account) || isEmail(account)) {
            return true;
        }
        Toast.makeText(context, R.string.get_account_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** A password has 4 to 16 characters; otherwise the user is told so. */
    public static boolean validatePassword(Context context, String password) {
        if (password != null && password.length() >= 4 && password.length() <= 16) {
            return true;
        }
        Toast.makeText(context, R.string.password_length_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** A message box with one confirm button. */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.sure, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** A count as shown on the card pages: up to 9999 as is, then in units of 万 (10,000). */
    public static String formatNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return NumberFormatter.getInstance().format(number / 10000.0) + "万";
    }
}
