/*
 * Slides the first card right as one step of the three-card move. As a () -> Unit it can be passed
 * wherever a no-argument action is expected.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

    internal class FirstCardMove( // カード(1枚目)移動
            private val card: ImageView
    ) : () -> Unit {
        /**
         * Each call starts a fresh animation from the card's laid-out position and replaces any
         * running one.
         */
        override operator fun invoke() {
            move()
        }

        /**
         * アニメーション(移動)
         */
        private fun move() {
            // Slides right by 30% of the parent's width, with no vertical move.
            val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0.3f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f)

            animation.duration = 500L
            // Keeps the card at its end position after the 500 ms run instead of snapping back.
            animation.fillAfter = true
            // A view animation moves only the drawn image; the view's layout position and touch
            // area stay where they were.
            card.startAnimation(animation)
        }
    }
