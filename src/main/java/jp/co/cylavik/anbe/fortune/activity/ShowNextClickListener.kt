/*
 * Turns any no-argument action into a click listener for the 続きを見る button.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View

internal class ShowNextClickListener(
    private val touchProcess: () -> Unit
) : View.OnClickListener {
    // 「続きを見る」ボタンのタップ処理
    override fun onClick(v: View) {
        touchProcess()
    }
}
