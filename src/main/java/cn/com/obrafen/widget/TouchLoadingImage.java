/*
 * Layout that stacks a zoomable image under a centred spinner and loads images through Universal
 * Image Loader. It acts as its own loading listener, showing the spinner while a request runs and
 * hiding it when the request completes, fails or is cancelled. setUrl clears the current image,
 * shows the spinner and starts the request; width and height, when both are positive, ask the
 * loader for a reduced decode size.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.obrafen.R;
import cn.com.obrafen.widget.zoom.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 可缩放的加载图片控件
 */
public class TouchLoadingImage extends RelativeLayout implements
        ImageLoadingListener {

    private int indicatorSize;
    private int scaleType;
    private String url;
    private Context context;
    private ZoomImageView imageView;
    private RedProcess progress;
    // 缩小的大小
    private int width;
    private int height;

    private void initViews() {
        indicatorSize = context.getResources().getDimensionPixelSize(
                R.dimen.red_ring_size_small);
        // The custom scale type goes to the zoom view, while its platform scale type is fixed to
        // MATRIX and the tag under R.id.scale_type records that choice.
        imageView = new ZoomImageView(context);
        imageView.setCusScaleType(scaleType);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
        this.imageView.setTag(R.id.scale_type, "matrix");
        addView(imageView, lp);

        progress = new RedProcess(context);
        // The spinner is a square of the small ring size, centred over the image.
        lp = new LayoutParams(indicatorSize, indicatorSize);
        lp.addRule(CENTER_IN_PARENT);
        addView(progress, lp);
    }

    public TouchLoadingImage(Context context, int scaleType, int width,
            int height) {
        super(context);
        this.context = context;
        this.scaleType = scaleType;
        this.width = width;
        this.height = height;
        initViews();
    }

    public TouchLoadingImage(Context context, int width, int height) {
        this(context, 0, width, height);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
        // Complete, failed and cancelled all end the same way: the animation stops and the spinner
        // is removed from layout with GONE.
        progress.stop();
        progress.setVisibility(GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progress.setVisibility(VISIBLE);
        progress.start();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progress.stop();
        progress.setVisibility(GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progress.stop();
        progress.setVisibility(GONE);
    }

    public void showLoading() {
        progress.setVisibility(VISIBLE);
        progress.start();
    }

    public ZoomImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Clearing first keeps the previous picture from showing while the new one loads.
        imageView.setImageBitmap(null);
        showLoading();
        // An empty or null url returns after the spinner is shown, so the spinner stays visible
        // until a later setUrl or a listener callback hides it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Passing this as the listener drives the spinner callbacks; an ImageSize is passed only
        // when both dimensions are positive, so 0 x 400, for example, passes null.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), null,
                width > 0 && height > 0 ? new ImageSize(width, height) : null, this, null);
    }

}
