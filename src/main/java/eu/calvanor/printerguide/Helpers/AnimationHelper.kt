package eu.calvanor.printerguide.Helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AnimationHelper {

    companion object {

        /**
         * Animate a view to fade in or fade out
         */
        fun addShowHideAnimation(view: View, isShow: Boolean) {
            addShowHideAnimation(view, isShow, 1f)
        }

        /**
         * Animate a view to fade in or fade out with a specific alpha value for show state.
         * @param view: View to be animated
         * @param isShow: Boolean to show or hide the view
         * @param alpha: The alpha value of the view when wanting to show it.
         */
        fun addShowHideAnimation(view: View, isShow: Boolean, alpha: Float) {
            // view.animate() returns the view's shared animator, so this listener replaces any
            // listener set by an earlier call on the same view. A view to show is made visible
            // first, so that the fade is seen.
            if (isShow) view.visibility = View.VISIBLE
            view.animate()
                    .setDuration(150)
                    .alpha(if (isShow) alpha else 0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Visibility changes only after the 150 ms fade ends. Hiding uses
                            // GONE, so the view also stops taking layout space.
                            view.visibility = if (isShow) View.VISIBLE else View.GONE
                        }
                    })
        }

    }
}
