package cn.com.obrafen.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.obrafen.AppResources.AppIds;
import cn.com.obrafen.AppResources.AppLayouts;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.photoview.PhotoViewAttacher;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.ImageLoadListener;

public class ImageDetailFragment extends VisibilityAwareFragment {
    private ArticleItem item;
    private ImageView imageView;
    private PhotoViewAttacher attacher;
    private ProgressBar progressBar;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ImageDetailFragment newInstance(ArticleItem item, int pageIndex) {
        // pageIndex must be a valid index into the item's picture list, or get() throws
        // IndexOutOfBoundsException. Only the URL goes into the arguments.
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        String url = item.getPicList().get(pageIndex).getUrl();
        args.putString("url", url);
        fragment.B1(args);
        return fragment;
    }

    /**
     * The system needs a public no-argument constructor to recreate the fragment; its state comes
     * only from the arguments bundle.
     */
    public ImageDetailFragment() {
    }

    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        // Relies on onCreateView having assigned imageView and progressBar, because both the call
        // and its callbacks use them.
        SlateApplication.imageLoader.loadImage(imageView, k().getString("url"), new ImageLoadListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, NinePatchDrawable drawable, byte[] gifByte) {
                        progressBar.setVisibility(View.GONE);
                        // A nine-patch drawable takes priority, and the bitmap is used only when
                        // no drawable is supplied. The gif bytes are not used.
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailed() {
                        progressBar.setVisibility(View.GONE);
                        // The progress bar is hidden on failure as well as on success, so it never
                        // stays spinning after a finished load.
                        Toast.makeText(f(), "图片无法显示", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.image_detail_fragment, container, false);
        imageView = (ImageView) view.findViewById(AppIds.detail_fragment_image);
        // A new attacher is created for each created view and bound to that view's ImageView.
        attacher = new PhotoViewAttacher(imageView);
        progressBar = (ProgressBar) view.findViewById(AppIds.loading);
        return view;
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }
}
