/*
 * Runs from the container's message queue and adds the listener's image view, keeping the loaded
 * bitmap's proportions at the listener's width.
 */
package cn.com.obrafen.views.common;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

class BitmapLayoutTask implements Runnable {
    final ImageLoadListener listener;
    final Bitmap bitmap;

    BitmapLayoutTask(final ImageLoadListener listener, final Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A null or zero-sized bitmap adds nothing, and it also avoids dividing by a zero width.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Keep the bitmap's aspect ratio at the requested width
            float scale = (float) bitmap.getHeight() / bitmap.getWidth();
            // For example, width 600 with a 400x300 bitmap gives scale 0.75 and height 450;
            // fractions are truncated.
            int height = (int) (listener.width * scale);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(listener.width, height);
            listener.container.addView(listener.imageView, params);
            listener.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            listener.imageView.setImageBitmap(bitmap);
        }
    }
}
