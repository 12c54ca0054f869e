package cn.com.ralrinix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows user avatars, cut to a circle.
 */
public class AvatarLoader {
    private static DisplayImageOptions avatarOptions;

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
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
}
