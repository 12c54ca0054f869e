package cn.com.ralrinix.vip.views;

/**
 * wheel view点击监听
 *
 */
public interface OnWheelClickedListener {
    /**
     * 回调
     * 
     * @param wheel
     *     the wheel view 
     * @param itemIndex
     *     点击item索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
