/*
 * Lazily created singleton that watches the internal and external image tables of MediaStore and
 * tells one listener about likely screenshots. On each change it reads the newest row by
 * DATE_ADDED. A new path with a distinct capture time and a keyword in its lowercased path is
 * stored and reported after a 500 ms delay. A new path without a distinct capture time is reported
 * at once as null. The observers are registered when the instance is first created and stay
 * registered until unregister.
 */
package cn.com.obrafen.views.common;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.com.drararel.SlateApplication;

public class ScreenshotDetector {
    /**
     * Each keyword is matched as a substring of the lowercased path, so a path containing "snap"
     * anywhere counts.
     */
    private static final String[] SCREENSHOT_KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "snap",
            "\u622a\u5c4f"};
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED};

    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    private ContentResolver resolver;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance;
     * refreshRunnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * The last screenshot path that was scheduled; a notification whose newest file is the same
     * path is ignored.
     */
    private String lastPath;
    private ScreenshotListener listener;

    /**
     * Checks the listener again, because it may have been removed during the delay.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                if (lastPath != null && lastPath.length() > 0) {
                    listener.onScreenshotTaken(lastPath);
                }
            }
        }
    };

    private class MediaStoreObserver extends ContentObserver {
        private Uri uri;


        MediaStoreObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        /**
         * Does no query while no listener is set.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener != null) {
                queryLatest(uri);
            }
        }
    }

    private ScreenshotDetector() {
        this.resolver = SlateApplication.appContext.getContentResolver();
        // With a null handler, onChange runs on whichever thread delivers the notification, not on
        // the handler's thread.
        internalObserver = new MediaStoreObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null);
        externalObserver = new MediaStoreObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // With notifyForDescendants set to true, changes to individual row URIs under each table
        // trigger the observer too.
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    private boolean isScreenshot(String path) {
        if (path == null || path.length() < 2) {
            return false;
        }
        String p = path.toLowerCase();
        for (String s : SCREENSHOT_KEYWORDS) {
            if (p.contains(s)) {
                return true;
            }
        }
        return false;
    }

    static ScreenshotDetector instance = null;

    /**
     * Creation is not synchronized; the first caller's thread also supplies the handler's looper.
     */
    public static ScreenshotDetector getInstance() {
        if (instance == null) {
            instance = new ScreenshotDetector();
        }
        return instance;
    }

    private void queryLatest(Uri uri) {
        Cursor cursor = null;
        try {
            // The sort order puts the newest row by DATE_ADDED first, and only that row is read.
            cursor = resolver.query(uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

            if (cursor == null) {
                return;
            }
            // An empty table produces no report.
            if (!cursor.moveToFirst()) {
                return;
            }

            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dateAddedColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

            String filePath = cursor.getString(dataColumnIndex);
            long dateTaken = cursor.getLong(dateTakenColumnIndex);
            long dateAdded = cursor.getLong(dateAddedColumnIndex);
            if (filePath.length() > 0 && !TextUtils.equals(lastPath, filePath)) {
                // No distinct capture time: report a change without a screenshot path
                if (dateTaken == 0 || dateTaken == dateAdded * 1000) {
                    handler.removeCallbacks(refreshRunnable);
                    if (this.listener != null) {
                        this.listener.onScreenshotTaken(null);
                    }
                    return;
                }
                if (isScreenshot(filePath)) {
                    // Each newer screenshot cancels the pending report and restarts the 500 ms
                    // wait, so after a quick burst only the last path is delivered.
                    handler.removeCallbacks(refreshRunnable);
                    lastPath = filePath;
                    handler.postDelayed(refreshRunnable, 500);
                }
            }
        } catch (Exception e) {
        } finally {
            // This runs on every exit, including the early returns.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Nothing happens unless the given listener is the current one, so a stale caller cannot clear
     * a newer listener.
     */
    public void removeListener(ScreenshotListener listener) {
        if (this.listener == listener) {
            synchronized (ScreenshotDetector.class) {
                if (this.listener == listener) {
                    this.listener = null;
                }
            }
        }
    }

    /**
     * There is only one listener, so setting a new one replaces the previous one.
     */
    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * The cached instance is kept after this, so later getInstance calls return it without
     * registering the observers again.
     */
    public void unregister() {
        resolver.unregisterContentObserver(internalObserver);
        resolver.unregisterContentObserver(externalObserver);
    }

    public interface ScreenshotListener {
        /**
         * A null path means the newest image had no capture time distinct from its added time.
         */
        void onScreenshotTaken(@Nullable String path);
    }

}
