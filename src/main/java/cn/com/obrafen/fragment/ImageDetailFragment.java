/*
 * Shows one of an article's pictures full-size, with PhotoViewAttacher handling zoom. newInstance
 * stores only the chosen picture's URL in the fragment arguments. onCreateView inflates the layout
 * and wires up the image view, the attacher and the progress bar. onActivityCreated runs after
 * onCreateView, starts the Universal Image Loader load, and drives the progress bar and image from
 * its callbacks. On failure, a toast is shown only while an activity is attached.
 */
package cn.com.obrafen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.obrafen.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageDetailFragment extends VisibilityAwareFragment {
    private ArticleItem item;
    private ImageView imageView;
    private PhotoViewAttacher attacher;
    private ProgressBar progressBar;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ImageDetailFragment newInstance(ArticleItem item, int pageIndex) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // Throws if pageIndex is outside the picture list, for example 3 on a list of three
        // pictures. Only the URL goes into the arguments, so the framework can recreate the
        // fragment from them.
        String url = item.getPicList().get(pageIndex).getUrl();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * come from the arguments.
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate because the callbacks use imageView and
        // progressBar, which exist only after onCreateView.
        ImageLoader.getInstance().loadImage(getArguments().getString("url"), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        // The attacher fits the new picture into the view on the next layout.
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        // The load can finish after the fragment is detached; getActivity() is
                        // then null and the toast is skipped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "图片无法显示", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.detail_fragment_image);
        // A new attacher is built on each freshly inflated image view, so gestures act on the
        // current view.
        attacher = new PhotoViewAttacher(imageView);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }
}
