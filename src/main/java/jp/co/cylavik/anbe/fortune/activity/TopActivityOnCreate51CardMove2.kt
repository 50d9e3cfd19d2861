package jp.co.cylavik.anbe.fortune.activity

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

    internal class TopActivityOnCreate51CardMove2( // カード(2枚目)移動
            private val cardmv2: ImageView
    ) : () -> Unit {
        override operator fun invoke() {
            move()
        }

        /**
         * アニメーション(移動)
         */
        private fun move() {
            // Slides left by 30% of the parent's width, with no vertical move.
            val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -0.3f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f)
            animation.duration = 500L
            // Keeps the card at its end position after the 500 ms run instead of snapping back.
            animation.fillAfter = true
            cardmv2.startAnimation(animation)
        }
    }
