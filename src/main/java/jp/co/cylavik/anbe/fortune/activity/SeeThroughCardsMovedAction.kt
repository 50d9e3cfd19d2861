/*
 * Links the finished card move to the light effect. It keeps the click listener so later steps can
 * reach the activity and the profiles.
 */
package jp.co.cylavik.anbe.fortune.activity

    internal class SeeThroughCardsMovedAction( // カード移動後の光の演出
            val parent: SeeThroughClickListener
    ) : () -> Unit {
        /**
         * Runs once the cards have moved; the light then ends in the selected result.
         */
        override operator fun invoke() {
            // A new light animation is built on each run, with this action as its source.
            SeeThroughLightAnimation(this)()
        }
    }
