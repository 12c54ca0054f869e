/*
 * Classifies touch gestures on a ListView and, after an upward swipe is released while a child
 * tagged "citylabHeader" is first visible, either jumps the list past its header views or animates
 * that header's top to -25. dispatchTouchEvent must run first for each event to set direction and
 * dragging; postDispatchTouchEvent reads them to pick the header and its offset, which
 * startLuxHeaderRestoreAnimation then animates.
 */
package cn.com.obrafen.widget.newrefresh

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ListView

import cn.com.drararel.SlateApplication

import kotlin.math.absoluteValue

class CityLabHeaderRestoreAnimationPresenter(val parentView:ListView?) {
    val STATE_MOVE_UP = 1
    var STATE_UNKNOWN = 0
        private set
    val STATE_MOVE_DOWN = 3
    /**
     * 认为是的move gap
     */
    val DISTANCE_GAP = 10;
    val mHandler: Handler = Handler()
    var mRestoreAnimator: ValueAnimator? = null
    val DURATION = 500L
    val mRestoreInterpolator: DecelerateInterpolator = DecelerateInterpolator()
    var currentX: Float = 0.0f
    var lastX: Float = 0.0f
    var lastY: Float = 0.0f
    var currentY: Float = 0.0f
    var citylabHeaderView:View? = null
    /**
     * Header top recorded by postDispatchTouchEvent; it is kept until the next qualifying release
     * and becomes the animation's start value.
     */
    var distanceY:Int = 0
    val targetDistance = -25
    /**
     * Reset to STATE_UNKNOWN on every ACTION_DOWN, because the start and current points then
     * coincide.
     */
    var state = STATE_UNKNOWN

    var dragging:Boolean = false


    fun dispatchTouchEvent(event: MotionEvent) {
        currentX = event.x
        currentY = event.y
        val arr = event.action

        // Codes are MotionEvent's ACTION_DOWN (0), ACTION_MOVE (2), ACTION_UP (1) and
        // ACTION_CANCEL (3); the start point is taken only on down, so distances are measured from
        // the gesture's start.
        when (arr) {
            0 -> {
                lastX = currentX
                lastY = currentY
                dragging = true
            }
            2 -> {
            }
            1, 3 -> {
                dragging = false
            }
        }
        // Comparing squared deltas equals comparing absolute ones: dx 3 and dy 12 give 9 < 144, a
        // vertical move; a vertical move within 10 pixels keeps the previous state.
        if (getDistanceValue(currentX, lastX) < getDistanceValue(currentY,
                        lastY)) {
            // 认为是一次滑动事件
            if (currentY - lastY > DISTANCE_GAP) {
                // 手指向下
                state = STATE_MOVE_DOWN
            } else if (lastY - currentY > DISTANCE_GAP) {
                // 手指向上
                state = STATE_MOVE_UP
            }
        } else {
            state = STATE_UNKNOWN
        }
    }


    fun getDistanceValue(v1: Float, v2: Float): Float {
        return (v1 - v2) * (v1 - v2)
    }

    fun postDispatchTouchEvent(event: MotionEvent) {
        if ( (parentView?.childCount ?:0) <= 0) {
            return
        }
        var firstChild:View? = if(parentView != null)  parentView.getChildAt(0) else null
        // Cleared on each call, so the animation only targets a header found on this event.
        citylabHeaderView = null
        if("citylabHeader" == firstChild?.tag) {
            if(state == STATE_MOVE_UP && !dragging) {
                citylabHeaderView = firstChild
                val top = firstChild!!.top
                val height = SlateApplication.height
                // header 上移超过屏幕高度的 10% 时，滚动到 header 之后的第一项
                if (Math.abs(top).toFloat() / height >= 0.1f) {
                    distanceY = top
                    val targetIndexView:Int =  parentView?.headerViewsCount ?: 0
                    // Selecting position headerViewsCount, posted after 20 ms, lands on the first
                    // item after the list's header views.
                    parentView?.postDelayed(object : Runnable {
                        override fun run() {
                            parentView?.setSelection(targetIndexView)
                        }
                    }, 20)
                }
            }else{
                citylabHeaderView = null
            }
        }
    }

    fun startLuxHeaderRestoreAnimation() {
        if (citylabHeaderView != null) {
            // Runs only when the recorded offset is closer to zero than 25 and the finger is up;
            // e.g. distanceY -10 animates top from -10 to -25 over 500 ms, decelerating, with a
            // layout request each frame.
            val withinTarget = distanceY.absoluteValue < targetDistance.absoluteValue
            if (withinTarget && !dragging) {
                val targetAnimatorView = citylabHeaderView
                mRestoreAnimator = ValueAnimator.ofInt(distanceY, targetDistance)
                val animator = mRestoreAnimator
                animator?.duration = DURATION
                mRestoreAnimator?.interpolator = mRestoreInterpolator
                mRestoreAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val intValue = animator.animatedValue as Int
                        if (targetAnimatorView != null) {
                            targetAnimatorView.top = intValue
                            parentView?.requestLayout()
                        }
                    }
                })
                val animatorListener = object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        stopAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        stopAnimation()
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                }
                mRestoreAnimator?.addListener(animatorListener)
                mRestoreAnimator?.start()
            }
        }
    }

    /**
     * Listeners are removed before cancel, so cancelling does not call onAnimationCancel and
     * re-enter this method.
     */
    private fun stopAnimation() {
        mRestoreAnimator?.removeAllUpdateListeners()
        mRestoreAnimator?.removeAllListeners()
        mRestoreAnimator?.cancel()
    }


}
