package cn.com.obrafen.businessweek.jingxuan.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.CacheFileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of a book or magazine (execute(link): a "slate://epub/&lt;name&gt;" link or the
 * file's address) to its place in the book folder (CacheFileUtils.getBookPath). The bytes go to
 * "&lt;path&gt;.part" first; a later run resumes from there with an HTTP Range request, like
 * BreakPointUtil. When the whole file is in, it takes its place and its size is recorded, which
 * is what CacheFileUtils.isBookDownloaded checks. Progress is reported in percent on the main
 * thread, 100 once the file is in place; a failed download reports onFailure instead.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "DownloadTask";
    private static final String EPUB_LINK = "slate://epub/";

    public interface DownloadListener {
        void onProgress(int progress);

        /** The download failed (no network, an error reply, a short file); the partial file is kept. */
        void onFailure();
    }

    private final Context context;
    private final DownloadListener listener;

    public DownloadTask(Context context, DownloadListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** The address to fetch: book links ask the server for the file by name. */
    private static String fileAddress(String link) {
        if (link.startsWith(EPUB_LINK)) {
            return UrlBuilder.bookFileUrl(link.substring(EPUB_LINK.length()));
        }
        return link;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String link = params[0];
        File target = new File(CacheFileUtils.getBookPath(link));
        File part = new File(target.getPath() + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            long start = part.length();
            conn = (HttpURLConnection) new URL(fileAddress(link)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file: start over.
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                LogUtils.log(TAG, "download failed, HTTP " + code + ": " + link);
                return false;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : start + length;
            out = new RandomAccessFile(part, "rw");
            out.setLength(start);
            out.seek(start);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long done = start;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 99 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            out.close();
            out = null;
            if (total > 0 && done != total) {
                LogUtils.log(TAG, "download short, " + done + " of " + total + ": " + link);
                return false;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                return false;
            }
            // The same key that CacheFileUtils.isBookDownloaded reads.
            String key = link.startsWith(EPUB_LINK) ? link.replaceFirst(EPUB_LINK, "") : link;
            UserUtils.saveStringPref(context, HashUtil.hash("pdf" + key), String.valueOf(target.length()));
            return true;
        } catch (Exception e) {
            LogUtils.log(TAG, "download failed: " + link + " " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onProgress(100);
        } else {
            listener.onFailure();
        }
    }
}
