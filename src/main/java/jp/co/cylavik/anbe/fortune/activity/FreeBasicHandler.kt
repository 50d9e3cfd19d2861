/*
 * Connects the two free basic-fortune buttons to the top screen's result flow. Each listener
 * passes its fixed Prefix item code to the shared handler, which forwards it with the profile list
 * to TopActivity.sendResult.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams

internal class FreeBasicHandler( // 基本占いのタップ処理
    private val activity: TopActivity,
    private val profileDatas: RealmResults<ProfileParams>
) {
    /**
     * The profile results go through unchanged; this class checks nothing about them.
     */
    fun send(itemcd: String) {
        // 占い結果送信処理
        activity.sendResult(itemcd, profileDatas)
    }
}

internal class FreeBasicFortuneClick1(
    private val freeBasicHandler: FreeBasicHandler
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Always sends the first basic item code.
        freeBasicHandler.send(Prefix.basicFortuneItemcd1)
    }
}

internal class FreeBasicFortuneClick2(
    private val freeBasicHandler: FreeBasicHandler
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Always sends the second basic item code.
        freeBasicHandler.send(Prefix.basicFortuneItemcd2)
    }
}
