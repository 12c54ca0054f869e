/*
 * Lets a caller follow each download, by its tag name, through success, failure, pause and byte
 * progress.
 */
package cn.com.obrafen.breakpoint;

/**
 * 断点下载回调
 * 
 */
public interface DownloadCallback {
    public void onSuccess(String breakPointName, String url);

    public void onFailure(String breakPointName);

    public void onPause(String breakPointName);

    public void onProgress(String breakPointName, long complete, long total);
}
