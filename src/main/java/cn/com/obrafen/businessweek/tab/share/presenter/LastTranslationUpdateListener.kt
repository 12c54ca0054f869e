package cn.com.obrafen.businessweek.tab.share.presenter

import android.animation.ValueAnimator
import android.view.View

/**
 * Moves the target view horizontally to the animated left position, keeping its size and top.
 */
internal class LastTranslationUpdateListener(
    private val width: Int,
    private val top: Int,
    private val height: Int,
    private val targetView: View?
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animator must produce Int values (ValueAnimator.ofInt); a float animator throws
        // ClassCastException here.
        val left = animator.animatedValue as Int
        val right = width + left
        val top = top
        val bottom = top + height
        // The bounds are captured now, and layout runs later on the view's message queue.
        targetView?.post{
            targetView?.layout(left, top, right, bottom)
        }
    }

}
