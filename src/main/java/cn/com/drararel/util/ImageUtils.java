package cn.com.drararel.util;

import android.widget.ImageView;

/**
 * Image helpers for views built from layout templates.
 */
public class ImageUtils {

    /**
     * Sets the scale type named in a template: fitXY, fitCenter, fitStart, fitEnd, center,
     * centerCrop, centerInside or matrix (case ignored). Other names leave the view unchanged.
     */
    public static void setScaleType(ImageView view, String name) {
        if (view == null || name == null) {
            return;
        }
        String n = name.trim();
        if (n.equalsIgnoreCase("fitXY")) {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (n.equalsIgnoreCase("fitCenter")) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (n.equalsIgnoreCase("fitStart")) {
            view.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (n.equalsIgnoreCase("fitEnd")) {
            view.setScaleType(ImageView.ScaleType.FIT_END);
        } else if (n.equalsIgnoreCase("center")) {
            view.setScaleType(ImageView.ScaleType.CENTER);
        } else if (n.equalsIgnoreCase("centerCrop")) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (n.equalsIgnoreCase("centerInside")) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (n.equalsIgnoreCase("matrix")) {
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }
}
