/*
 * Last step of the see-through sequence. It reads which recommended menu was picked from the
 * selected-menu button's tag, then sends that item code with the profile list, naming TopActivity
 * as the screen it came from.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.Button
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R

    internal class SeeThroughSelectedResult( // 占い結果選抜
            private val light: SeeThroughLightAnimation
    ) : () -> Unit {
        override fun invoke() {
            sendResult()
        }

        /**
         * 占い結果を後続の処理に送る
         */
        private fun sendResult() {
            // The activity is reached back through the light, the cards-moved action and the click
            // listener.
            val topActivity = light.cards.parent.activity
            val selectMenu = topActivity.findViewById<Button>(R.id.seeThroughSelectedMenu)

            // The tag must hold the index set when a menu row was chosen; a null or non-numeric
            // tag makes parseInt throw.
            val resultString = Prefix.seeThroughRecommendItemcd[Integer.parseInt(selectMenu.tag.toString())]

            // The profile list is the one the click listener was built with; sendResult receives
            // it unchanged.
            topActivity.sendResult(resultString, light.cards.parent.profileDatas, "TopActivity")
        }
    }
