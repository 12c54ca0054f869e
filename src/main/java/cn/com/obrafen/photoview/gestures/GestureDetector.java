/*
 * Contract for detectors that take touch events, report whether scaling is in progress, and notify
 * a registered listener.
 */
package cn.com.obrafen.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(
			OnGestureListener onGestureListener);
}
