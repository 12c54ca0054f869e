/*
 * Downloads one BreakPoint's zip file with HTTP range requests, so it can resume from the bytes
 * already on disk, then unpacks it in the cache and reports through a DownloadCallback.
 * setBreakPoint picks the path from the stored status. A download first asks for the length on a
 * worker thread, then runs an AsyncTask that appends to the file, then sends MSG_START to the
 * handler to unzip. The worker threads write totalLength and completeLength, and the handler reads
 * them to save progress in BreakPointDb and to notify the callback. The state field stops a second
 * copy from starting while one runs, and lets pause end the copy loop.
 */
package cn.com.obrafen.breakpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.db.BreakPointDb;
import cn.com.obrafen.model.BreakPoint;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.drararel.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点工具类
 * 
 */
public class BreakPointUtil {
    /**
     * The record being downloaded, set by setBreakPoint; start2 and every handler branch
     * dereference it, so setBreakPoint must run first.
     */
    private BreakPoint breakPoint;
    /** 文件保存的路径 */
    private File saveFile;
    /** 总大小 */
    private long totalLength;
    /** 完成的大小 */
    private long completeLength;
    private DownloadCallback callBack;
    /**
     * In-memory progress of this instance, one of the STATE_ values. startDownloadTask moves it to
     * DOWNLOADING and pause moves it to PAUSED; reset moves it back to IDLE after unzipping is
     * scheduled or on error.
     */
    private int state = STATE_IDLE;
    public static final int STATE_IDLE = 10;
    public static final int STATE_DOWNLOADING = 11;
    public static final int STATE_PAUSED = 12;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and the callbacks and database writes below run on that thread. When
     * callBack is null every message is dropped, including the database updates.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (callBack == null) {
                return;
            }
            switch (msg.what) {
            case MSG_START:
                CommonApplication.setDownloadStatus(breakPoint.getTagName(), 0);
                // The zip's cache path and the unpack directory both derive from the same URL; the
                // directory gets a trailing slash because unzipAsync appends each entry name
                // directly to it.
                String pageUrl = ArticleActions.getPageFileName(breakPoint.getUrl());
                final String bookPath = ArticleActions.getPageDirName(breakPoint
                        .getUrl());
                final String filePathresult = CacheFileUtils.getPagePath(pageUrl);
                final String destPathResult = CacheFileUtils.getPagePath(bookPath)
                        + "/";
                final File result = new File(destPathResult);
                // An existing unpack directory is taken as an earlier finished unzip: the zip is
                // deleted and success is reported without extracting again.
                if (!result.exists()) {
                    result.mkdir();
                    ZipUtil zu = new ZipUtil();
                    zu.unzipAsync(filePathresult, destPathResult,
                            new ZipUtil.UnzipCallback() {
                                @Override
                                public void onFinished(boolean success) {
                                    if (success) {
                                        CacheFileUtils
                                                .deletePageFile(breakPoint
                                                        .getUrl());
                                        callBack.onSuccess(
                                                breakPoint.getTagName(),
                                                bookPath);
                                    } else {
                                        // Removing the partly filled directory keeps a later
                                        // MSG_START from taking it as a finished unzip.
                                        CacheFileUtils.deleteRecursively(result);
                                        callBack.onFailure(breakPoint.getTagName());
                                    }
                                }
                            });
                } else {
                    CacheFileUtils.deletePageFile(breakPoint.getUrl());
                    callBack.onSuccess(breakPoint.getTagName(), bookPath);
                }
                // This runs as soon as unzipping is scheduled, not when it finishes, so state is
                // already IDLE while the unzip thread works.
                reset();
                break;
            case MSG_UPDATE_TOTAL:
                BreakPoint bp = breakPoint;
                // Stores the total and the start offset that startDownloadTask measured from the
                // file on disk.
                bp.setTotal(totalLength);
                bp.setComplete(completeLength);
                database.updateBreakPoint(bp);
                break;
            case MSG_ERROR:
                callBack.onFailure(breakPoint.getTagName());
                // Records the tag as STATUS_PAUSED, and reset lets a later start pass the guard in
                // startDownloadTask.
                CommonApplication.setDownloadStatus(breakPoint.getTagName(), STATUS_PAUSED);
                reset();
                break;
            case MSG_UPDATE_PROGRESS:
                // Only the completed byte count is saved, as a string keyed by URL.
                database.updateComplete(breakPoint.getUrl(), completeLength + "");
                break;
            }
        };
    };

    /**
     * Both resuming and starting ask the server for the length again; the resume offset comes from
     * the file size in startDownloadTask, not from the database.
     */
    private void resumeDownload() {
        requestContentLength();
    }

    private void startDownload() {
        handler.sendEmptyMessage(MSG_INIT);
        LogUtils.log("BreakPointUtil", "none");
        requestContentLength();
    }

    /**
     * 请求文件总的大小
     */
    private void requestContentLength() {
        // The request runs on its own thread, off the handler's thread. Both timeouts are 9000 ms.
        // getContentLength gives -1 when the server reports no length, a case downloadFile
        // handles.
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    Log.e("流量bug查询**",
                            "BreakPointUtil:init()-----" + breakPoint.getUrl());
                    conn = (HttpURLConnection) new URL(breakPoint.getUrl()).openConnection();
                    conn.setConnectTimeout(3000 * 3);
                    conn.setReadTimeout(3000 * 3);
                    conn.setRequestMethod("GET");
                    totalLength = conn.getContentLength();
                    // startDownloadTask is posted back so that the AsyncTask is created and
                    // executed on the handler's thread.
                    handler.post(new Runnable() {
                        public void run() {
                            startDownloadTask();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, a malformed URL included, ends as MSG_ERROR.
                    handler.sendEmptyMessage(MSG_ERROR);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private void startDownloadTask() {
        // Only a running copy blocks a new one; PAUSED and IDLE both let a new DownloadTask start.
        if (state == STATE_DOWNLOADING) {
            return;
        }
        state = STATE_DOWNLOADING;
        String zipUrl = ArticleActions.getPageFileName(breakPoint.getUrl());
        String filePathresult = CacheFileUtils.getPagePath(zipUrl);
        // The resume offset is the size of the partial file already saved: with 40960 bytes
        // present, the next request asks for bytes=40960-.
        completeLength = new File(filePathresult).length();
        handler.sendEmptyMessage(MSG_UPDATE_TOTAL);
        new DownloadTask().execute(completeLength);
    }

    /**
     * Null is ignored, and any status other than the three handled, such as STATUS_FAILED, only
     * sets the fields and starts nothing.
     */
    public void setBreakPoint(BreakPoint breakPoint) {
        if (breakPoint == null) {
            return;
        }
        this.breakPoint = breakPoint;
        saveFile = CacheFileUtils.getPageFile(breakPoint.getUrl());
        switch (breakPoint.getStatus()) {
        case STATUS_PAUSED:
            resumeDownload();
            break;
        case STATUS_FINISHED:
            LogUtils.log("BreakPointUtil", "done");
            // A finished download goes straight to unzipping.
            handler.sendEmptyMessage(MSG_START);
            break;
        case STATUS_START:
            // request meta data
            startDownload();
            break;
        }
    }

    public BreakPointUtil(Context context, DownloadCallback callBack) {
        database = BreakPointDb.getInstance(context);
        this.callBack = callBack;
    }

    private BreakPointDb database;

    /**
     * Copies from the resume offset in the background; onProgressUpdate and onPostExecute run on
     * the UI thread.
     */
    private class DownloadTask extends AsyncTask<Long, Void, Boolean> {
        private long startPosition;

        @Override
        protected void onProgressUpdate(Void... values) {
            // Reports the shared counters, which the copy loop keeps advancing, so the numbers may
            // already be past the chunk that triggered this update.
            callBack.onProgress(breakPoint.getTagName(), completeLength,
                    totalLength);
            CommonApplication.setDownloadProgress(breakPoint.getTagName(), completeLength,
                    totalLength);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            startPosition = params[0];
            return downloadFile();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a complete file leads to unzipping. A pause or short read returns false and
            // keeps the partial file for the next resume; the error path has already sent
            // MSG_ERROR.
            if (result) {
                handler.sendEmptyMessage(MSG_START);
            }
        }

        /**
         * 下载文件，从startPosition开始，用于断点
         */
        private boolean downloadFile() {
            HttpURLConnection conn = null;
            RandomAccessFile accessFile = null;
            InputStream is = null;
            try {
                Log.e("流量bug查询**", "BreakPointUtil:downZip()-----"
                        + breakPoint.getUrl());
                conn = (HttpURLConnection) new URL(breakPoint.getUrl()).openConnection();
                conn.setConnectTimeout(3000 * 3);
                conn.setReadTimeout(3000 * 3);
                conn.setRequestMethod("GET");
                // The Range header asks for startPosition to the end; with startPosition 0 it is
                // bytes=0-, the whole file.
                String property = "bytes=" + startPosition + "-";
                conn.setRequestProperty("RANGE", property);// 设置请求的数据范围
                // In rwd mode each change to the file's content is written synchronously to
                // storage.
                accessFile = new RandomAccessFile(saveFile, "rwd");// 指定读写模式,随机读写
                accessFile.seek(startPosition);// 设置开始写文件的位置
                is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int length = -1;
                // Progress is published after every read of up to 4096 bytes, and a pause is
                // noticed only after the current chunk is written.
                while ((length = is.read(buffer)) != -1) {
                    accessFile.write(buffer, 0, length);
                    completeLength += length;
                    publishProgress();
                    if (state == STATE_PAUSED) {
                        break;
                    }
                }
                // With no reported length, a stream read to its end (not paused) is complete.
                if (totalLength < 0 && state != STATE_PAUSED) {
                    totalLength = completeLength;
                }
                // Clamps an overshoot to the total so the completion test below passes: 10300
                // bytes read against a reported 10240 becomes 10240.
                if (totalLength >= 0 && completeLength >= totalLength) {
                    completeLength = totalLength;
                }
                // The byte count is saved 100 ms later through the handler, on both the normal
                // path and the error path.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                // A pause before the end leaves completeLength below totalLength, so this returns
                // false.
                return completeLength == totalLength;
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_ERROR);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (accessFile != null) {
                        accessFile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

    }

    public int getState() {
        return state;
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // The callback hears of the pause at once, but the copy loop stops only after its current
        // chunk.
        if (callBack != null && breakPoint != null) {
            callBack.onPause(breakPoint.getTagName());
        }
        state = STATE_PAUSED;
    }

    /**
     * Registers this instance and marks it started in the application, then copies without asking
     * for the length again. totalLength is therefore whatever an earlier request on this instance
     * stored.
     */
    public void start2() {
        CommonApplication.addBreakPointUtil(breakPoint.getTagName(), this);
        CommonApplication.setDownloadStatus(breakPoint.getTagName(), STATUS_START);
        startDownloadTask();
    }

    public void reset() {
        state = STATE_IDLE;
    };

    /**
     * 开始下载任务
     */
    public static final int MSG_START = 1;
    /**
     * 下载失败或异常
     */
    public static final int MSG_ERROR = 3;
    /**
     * msg_total
     */
    public static final int MSG_UPDATE_TOTAL = 5;
    public static final int MSG_INIT = 6;
    public static final int MSG_UPDATE_PROGRESS = 7;
    /**
     * Persisted BreakPoint status values read by setBreakPoint and passed to CommonApplication.
     * They are separate from the STATE_ values, though STATUS_START shares the number 1 with
     * MSG_START.
     */
    public static final int STATUS_START = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;

}
