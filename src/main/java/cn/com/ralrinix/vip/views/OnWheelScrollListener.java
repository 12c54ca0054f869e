package cn.com.ralrinix.vip.views;

/**
 * wheel view 滑动监听
 *
 */
public interface OnWheelScrollListener {
    /**
     * 滑动开始后回调
     * 
     * @param wheel
     *     the wheel view 
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滑动结束后回调
     * 
     * @param wheel
     *     the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
