package cn.com.drararel.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Screen and number helpers: dp to pixels, two-decimal numbers, the default image options.
 */
public class DeviceInfo {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The value with two decimals, e.g. 3.14159 gives "3.14" and 2 gives "2.00". */
    public static String formatNumber(Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) return "0.00";
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Images cached in memory and on disk, decoded as RGB_565. */
    public static DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
