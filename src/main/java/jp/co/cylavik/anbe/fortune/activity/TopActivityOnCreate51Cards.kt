package jp.co.cylavik.anbe.fortune.activity

    internal class TopActivityOnCreate51Cards( // カード移動後の光の演出
            val parent: SeeThroughClickListener
    ) : () -> Unit {
        /**
         * Runs once the cards have moved; the light then ends in the selected result.
         */
        override operator fun invoke() {
            TopActivityOnCreate51Light(this)()
        }
    }
