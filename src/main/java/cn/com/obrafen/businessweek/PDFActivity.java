/*
 * Shows a magazine article's PDF as a scrolling list of page images. onCreate checks the intent
 * extra and the page allowance. A background thread then gets the file through obtainFile and
 * posts it back to the main thread, where open builds a PdfRenderer and caps pageCount at the
 * allowed pages. PageAdapter shares renderer and pageCount with open and renders each page to a
 * bitmap when the ListView asks for that row. onDestroy closes the renderer, then the file
 * descriptor it reads from.
 */
package cn.com.obrafen.businessweek;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the PDF of a magazine article (extra "pdf_article_item", an ArticleItem whose first page
 * URL is the PDF). A paid article (level above 0) read without read level 2 shows only its free
 * pages (freePage); with none it does not open.
 */
public class PDFActivity extends SlateBaseActivity {
    /**
     * Read level that opens every page of a paid PDF; allowedPages passes it to
     * UserUtils.hasReadLevel.
     */
    private static final int READ_LEVEL_PDF = 2;

    /**
     * The download thread posts its result here, because views may only be touched on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    /**
     * Number of rows the adapter shows; open sets it before it sets the adapter.
     */
    private int pageCount;
    private ListView pageList;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return PDFActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("pdf_article_item");
        if (!(extra instanceof ArticleItem) || ((ArticleItem) extra).getPageUrlList().isEmpty()) {
            finish();
            return;
        }
        final ArticleItem article = (ArticleItem) extra;
        // A result of 0 means a paid article with no free pages for this user, so the screen
        // closes before anything downloads.
        final int allowedPages = allowedPages(article);
        if (allowedPages == 0) {
            showToast(R.string.pdf_need_purchase);
            finish();
            return;
        }
        pageList = new ListView(this);
        pageList.setBackgroundColor(Color.DKGRAY);
        pageList.setDividerHeight(8);
        setContentView(pageList);

        final String pdfUrl = article.getPageUrlList().get(0).getUrl();
        showLoading(true);
        // obtainFile does blocking network I/O, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                final File file = obtainFile(pdfUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        // The user may have left while the file downloaded; a finishing screen
                        // gets no adapter.
                        if (!isFinishing()) {
                            open(file, allowedPages);
                        }
                    }
                });
            }
        }.start();
    }

    /** Pages the user may read; Integer.MAX_VALUE for all. */
    private int allowedPages(ArticleItem article) {
        if (article.getProperty().getLevel() == 0 || UserUtils.hasReadLevel(this, READ_LEVEL_PDF)) {
            return Integer.MAX_VALUE;
        }
        // Example: a paid article, a user without read level 2 and freePage 3 give 3. A negative
        // freePage is clamped to 0, which makes onCreate refuse to open.
        return Math.max(0, article.getFreePage());
    }

    /** The downloaded book when there is one, else a fresh download into the cache; null on failure. */
    private File obtainFile(String pdfUrl) {
        if (CacheFileUtils.isBookDownloaded(this, pdfUrl)) {
            return new File(CacheFileUtils.getBookPath(pdfUrl));
        }
        // The name comes from the URL's hash, so one URL always maps to the same cache file and a
        // new download overwrites it.
        File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(pdfUrl.hashCode()) + ".pdf");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(pdfUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure, and no file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // Removes a partly written file, so a broken download leaves nothing behind for a
            // later call.
            file.delete();
            return null;
        } finally {
            // The connection is released on every path: success, bad status or exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void open(File file, int allowedPages) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            // No file, or not a plain PDF.
            showToast(R.string.pdf_open_failed);
            finish();
            return;
        }
        // Example: a 20-page PDF with 3 allowed pages shows 3 rows; with Integer.MAX_VALUE it
        // shows all 20.
        pageCount = Math.min(renderer.getPageCount(), allowedPages);
        pageList.setAdapter(new PageAdapter());
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, else makes a new ImageView.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PDFActivity.this);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // PdfRenderer allows only one open page at a time, so each page is opened, rendered
            // and closed before the next row is built.
            PdfRenderer.Page page = renderer.openPage(position);
            // Uses the screen width the app recorded, and falls back to the list's own width when
            // that is not set.
            int width = SlateApplication.screenWidth > 0 ? SlateApplication.screenWidth : parent.getWidth();
            // Keeps the page's aspect ratio. A 612x792 page at width 1080 gives 1080*792/612 =
            // 1397 px by integer division. The Math.max calls keep both sizes at least 1 and avoid
            // dividing by zero.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            // Rendering draws only the page content, so this white base stops the dark list from
            // showing through blank areas.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors on close are ignored because the screen is already going away.
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
        }
    }
}
