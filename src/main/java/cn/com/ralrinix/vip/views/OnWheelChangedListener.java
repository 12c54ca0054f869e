package cn.com.ralrinix.vip.views;

/**
 * wheel view 改变监听
 *
 */
public interface OnWheelChangedListener {
	/**
	 * 回调
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed 
	 * @param oldValue 
	 *            旧值
	 * @param newValue 
	 *            新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
