/*
 * At animation end, removes every update listener from the given animator and makes the view
 * INVISIBLE, keeping its layout space.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

class LastTranslationAnimatorListener(private val animator: ValueAnimator, private val targetView: View?) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    /**
     * Android calls this after a cancel too, so cancelled runs also hide the view.
     */
    override fun onAnimationEnd(animation: Animator) {
        animator.removeAllUpdateListeners()
        targetView?.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}
