/*
 * The third card's part of the card move. It uses the same 500 ms setup as the other two cards but
 * moves nothing, so this card stays in place while the first slides right and the second slides
 * left.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

    internal class ThirdCardMove( // カード(3枚目)移動
            private val card: ImageView
    ) : () -> Unit {
        override operator fun invoke() {
            move()
        }

        /**
         * アニメーション(移動)
         */
        private fun move() {
            // A zero delta on both axes leaves this card in place for the 500 ms run.
            val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f)
            animation.duration = 500L
            // fillAfter keeps the end position, which here is the start position, matching the
            // other cards' setup.
            animation.fillAfter = true
            // Starting it still replaces any animation running on this card.
            card.startAnimation(animation)
        }
    }
