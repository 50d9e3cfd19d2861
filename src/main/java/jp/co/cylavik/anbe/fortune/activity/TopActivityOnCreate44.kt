package jp.co.cylavik.anbe.fortune.activity

import android.view.View

    internal class TopActivityOnCreate44( // GIFメニューのタップ処理を実行
            private val touchGifMenu42: TopActivityOnCreate42
    ) : View.OnClickListener {

        /**
         * The clicked view is ignored; every click forwards to the shared send().
         */
        override fun onClick(v: View) {
            touchGifMenu42.send()
        }
    }
