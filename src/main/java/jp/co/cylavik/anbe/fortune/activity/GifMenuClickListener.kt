/*
 * Adapts a GifMenuHandler to a View click listener, so a GIF menu view can trigger its send.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View

    internal class GifMenuClickListener( // GIFメニューのタップ処理を実行
            private val gifMenuHandler: GifMenuHandler
    ) : View.OnClickListener {
        /**
         * The clicked view is ignored; every click forwards to the shared send().
         */
        override fun onClick(v: View) {
            gifMenuHandler.send()
        }
    }
