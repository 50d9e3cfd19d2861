/*
 * Sends the pre-result for one GIF menu, picked by its position in Prefix.gifMenuItemcd, to
 * TopActivity together with the profile list.
 */
package jp.co.cylavik.anbe.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams

    internal class GifMenuHandler( // GIFメニューのタップ処理
        private val activity: TopActivity,
        private val gifNumber: Int, val profileDatas: RealmResults<ProfileParams>
    ) : () -> Unit {

        /**
         * Lets the handler run as a plain action; it does exactly what send() does.
         */
        override operator fun invoke() {
            send()
        }

        /**
         * gifNumber must be a valid index into Prefix.gifMenuItemcd, or this throws before
         * anything is sent.
         */
        fun send() {
            val gifMenuItemcd = Prefix.gifMenuItemcd[gifNumber]
            // 占い結果送信処理
            activity.sendPreResult(gifMenuItemcd, profileDatas)
        }
    }
