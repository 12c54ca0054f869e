/*
 * Stacks a centre-cropped ImageView under a small centred RedProcess spinner. setUrl clears the
 * image and hands the url to the shared ImageLoader with this view as the loading listener. The
 * listener callbacks start the spinner when loading begins and stop and hide it on failure,
 * completion or cancellation.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.com.obrafen.R;

/**
 * Image with a red spinner that turns while the picture loads (the non-zoomable sibling of
 * TouchLoadingImage). A width or height of -1 (or 0) lets the loader size the picture to the view.
 */
public class LoadingImage extends RelativeLayout implements ImageLoadingListener {

    private final ImageView imageView;
    private final RedProcess progress;
    /**
     * Target size fixed at construction and used for every url.
     */
    private final int width;
    private final int height;
    /**
     * Last url requested, kept even when empty.
     */
    private String url;

    public LoadingImage(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.red_ring_size_small);
        progress = new RedProcess(context);
        LayoutParams lp = new LayoutParams(indicatorSize, indicatorSize);
        lp.addRule(CENTER_IN_PARENT);
        addView(progress, lp);
        // Stays hidden until the loader reports that loading started.
        progress.setVisibility(GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    /** Shows the spinner and loads the picture; an empty url only clears the image. */
    public void setUrl(String url) {
        this.url = url;
        // Clears the old bitmap so a reused view does not show the previous picture while the new
        // one loads.
        imageView.setImageBitmap(null);
        if (TextUtils.isEmpty(url)) {
            hideLoading();
            return;
        }
        // Both sizes must be positive: (300, 200) gives a 300x200 target, while (300, -1) gives
        // null.
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), null, size,
                this, null);
    }

    private void showLoading() {
        progress.setVisibility(VISIBLE);
        progress.start();
    }

    private void hideLoading() {
        // The tick is stopped before hiding so it does not keep reposting itself.
        progress.stop();
        progress.setVisibility(GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        showLoading();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        hideLoading();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        hideLoading();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        hideLoading();
    }
}
