/*
 * Sorts each value by its form: http, https and file addresses go to Universal-Image-Loader,
 * values starting with "#" become colours, and anything else is looked up as a drawable name
 * through getIdentifier. GIFs are downloaded on a new thread, and the bytes are handed back to the
 * view through mainHandler on the main looper. The view's tag is used to drop results that are out
 * of date. It also answers whether an article was read, and it opens an article by building
 * ArticleLinkOpener parameters from the item.
 */
package cn.com.obrafen.views.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.db.ArticleDb;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.util.ArticleLinkOpener;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.util.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 模板和列表共用的图片帮助类：值可以是网络地址、#颜色或 drawable 名字(如 "placeholder")。
 */
public class ImageHelper {
    /**
     * Bound to the main looper, so runnables posted from the download thread touch views on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only these three prefixes count as addresses; anything else, such as "placeholder" or
     * "#ffffff", is treated as a name or colour.
     */
    private static boolean isUrl(String value) {
        return value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file://");
    }

    /** drawable 名字对应的资源 id，不存在时为 0 */
    public static int getDrawableId(Context context, String name) {
        if (TextUtils.isEmpty(name))
            return 0;
        // The name is trimmed first, so " cat_15 " finds cat_15; getIdentifier gives 0 when no
        // such drawable exists.
        return context.getResources().getIdentifier(name.trim(), "drawable", context.getPackageName());
    }

    /**
     * 网络图片交给 Universal-Image-Loader；drawable 名字直接设置
     */
    public static void loadImage(ImageView imageView, String urlOrName) {
        // A null view or an empty value leaves the view untouched.
        if (imageView == null || TextUtils.isEmpty(urlOrName))
            return;
        if (isUrl(urlOrName)) {
            ImageLoader.getInstance().displayImage(urlOrName, imageView);
        } else {
            // Non-address values go through setPlaceholder, so "#..." colours also work here.
            setPlaceholder(imageView, urlOrName);
        }
    }

    /**
     * 把名字为 name 的 drawable(或 #颜色)设为图片，加载网络图片前用作占位
     */
    public static void setPlaceholder(ImageView imageView, String name) {
        if (imageView == null || TextUtils.isEmpty(name))
            return;
        // The colour test comes before the name lookup, because "#" can never start a resource
        // name.
        if (name.startsWith("#")) {
            imageView.setImageDrawable(new ColorDrawable(parseColor(name)));
            return;
        }
        int id = getDrawableId(imageView.getContext(), name);
        // An unknown name leaves the current image as it is rather than clearing it.
        if (id != 0) {
            imageView.setImageResource(id);
        }
    }

    /**
     * 背景：#颜色、drawable 名字或网络图片
     */
    public static void setBackgroundByName(final View view, String value) {
        if (view == null || TextUtils.isEmpty(value))
            return;
        if (value.startsWith("#")) {
            view.setBackgroundColor(parseColor(value));
        } else if (isUrl(value)) {
            // Loaded asynchronously: the background changes only when the bitmap arrives, and a
            // failed load leaves the old background.
            ImageLoader.getInstance().loadImage(value,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View v, android.graphics.Bitmap bitmap) {
                            if (bitmap != null) {
                                view.setBackground(new android.graphics.drawable.BitmapDrawable(
                                        view.getResources(), bitmap));
                            }
                        }
                    });
        } else {
            int id = getDrawableId(view.getContext(), value);
            if (id != 0) {
                view.setBackgroundResource(id);
            }
        }
    }

    /**
     * A malformed colour such as "#12" makes Color.parseColor throw, and the result becomes
     * transparent instead of crashing.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * 栏目图标：drawable 名字与栏目名相同(如 cat_15)，没有时用 placeholder
     */
    public static void loadTagImage(Context context, TagInfo tagInfo, ImageView imageView) {
        if (tagInfo == null || imageView == null)
            return;
        // Tag names are lower-cased to match drawable names, so "CAT_15" finds cat_15; a null name
        // becomes "", which gives id 0 and so the placeholder.
        int id = getDrawableId(context, tagInfo.getTagName() == null ? "" : tagInfo.getTagName().toLowerCase());
        if (id != 0) {
            imageView.setImageResource(id);
        } else {
            setPlaceholder(imageView, "placeholder");
        }
    }

    /**
     * 下载 gif 并交给 GifView 播放
     */
    public static void loadGif(final GifView gifView, final String url) {
        if (gifView == null || TextUtils.isEmpty(url))
            return;
        // The tag is set before the thread starts, so the main-thread check sees the newest
        // address asked for this view.
        gifView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; null means the download failed.
                final byte[] data = download(url);
                // Back on the main thread, because GifView may only be changed there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已被复用给别的地址时丢弃结果
                        if (data != null && url.equals(gifView.getTag())) {
                            gifView.setMovieBytes(data);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 5 s to connect and 30 s between reads.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 文章是否已读 */
    public static boolean isArticleRead(int articleId) {
        // Without an application context the article counts as unread.
        if (cn.com.drararel.SlateApplication.appContext == null)
            return false;
        return ArticleDb.getInstance(cn.com.drararel.SlateApplication.appContext)
                .getArticleState(articleId) == ArticleDb.STATE_READ;
    }

    /**
     * 打开文章阅读页，在文章所在栏目的列表中左右翻页
     */
    public static void openArticle(Context context, ArticleItem item, CommonArticleActivity.ListType type) {
        if (item == null)
            return;
        // The article's own tag is preferred, then its API tag; if both are null, "" is passed.
        String tagName = !TextUtils.isEmpty(item.getTagName()) ? item.getTagName() : item.getApiTag();
        // Only a positive advert id is passed on; 0 or a negative id becomes -1.
        ArticleLinkOpener.ArticleParams params = new ArticleLinkOpener.ArticleParams(item.getAdvId() > 0
                ? item.getAdvId() : -1, tagName == null ? "" : tagName, "", item.getArticleId(), type);
        // The current user's id goes with the request.
        params.setUid(UserUtils.getUid(context));
        ArticleLinkOpener.open(context, params);
    }
}
