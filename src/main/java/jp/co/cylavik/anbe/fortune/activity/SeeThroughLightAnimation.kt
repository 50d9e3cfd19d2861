/*
 * Plays the light burst of the see-through sequence on one image view, fading it in while scaling
 * it up, then schedules SeeThroughSelectedResult. Each object in the chain holds the one that
 * created it: result, light, cards-moved action, click listener. That chain is how the later steps
 * reach the activity and the profile list.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods

    internal class SeeThroughLightAnimation(val cards: SeeThroughCardsMovedAction) : () -> Unit {

        override operator fun invoke() {
            animate()
        }

        /**
         * アニメーション
         */
        fun animate() {
            // The activity is reached through the cards-moved action and its click listener.
            val topActivity = cards.parent.activity

            // All three animators run at once on the same view for 1800 ms each; the result is
            // sent at 1700 ms, 100 ms before they finish.
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(topActivity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight), "alpha", 0f, 1f)
            animator.duration = 1800L
            animator.start()

            // Given a single value, the animator scales from the current scaleX up to 1000; scaleY
            // below does the same.
            animator = ObjectAnimator.ofFloat(topActivity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight), "scaleX", 1000f)
            animator.duration = 1800L
            animator.start()

            animator = ObjectAnimator.ofFloat(topActivity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight), "scaleY", 1000f)
            animator.duration = 1800L
            animator.start()

            // 選択肢入力待機時間
            CommonMethods.delayProcess(1700L, SeeThroughSelectedResult(this))
        }
    }
