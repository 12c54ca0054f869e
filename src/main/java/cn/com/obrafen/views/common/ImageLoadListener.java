/*
 * Holds the container, target width and image view for one ImageLoader request. When the load
 * completes, it posts a BitmapLayoutTask that sizes and adds the view. Starts, cancels and
 * failures do nothing, so the container stays without an image.
 */
package cn.com.obrafen.views.common;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ImageLoadListener implements ImageLoadingListener {
    final ViewGroup container;
    final int width;
    final ImageView imageView;
    ImageLoadListener(final ViewGroup container, final int width, final ImageView imageView) {
        this.container = container;
        this.width = width;
        this.imageView = imageView;

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // View.post moves the layout work onto the UI thread, whichever thread the loader calls
        // back on.
        container.post(new BitmapLayoutTask(this, loadedImage));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
