package cn.com.drararel.listener;

/**
 * Told when a video player has finished its video and released it (FullVideoView.setData).
 */
public interface OnVideoReleaseListener {

    void onRelease();
}
