/*
 * Attaches a TopTarotClickListener to the tarot background with a new touch flag on each invoke. A
 * repeated invoke gives the replacement listener a fresh, untouched flag.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.R
import kotlin.jvm.internal.Ref

internal class TopTarotSetupAction(
    private val activity: TopActivity,
    private val profileDatas: RealmResults<*>
) : () -> Unit {
    override fun invoke() {
        // 最初のタッチでのみアニメーションを実行する
        val isNeverTouch = Ref.BooleanRef()
        // A new BooleanRef's element starts false, so it must be set to true for the first tap to
        // pass.
        isNeverTouch.element = true

        activity.findViewById<ImageView>(R.id.topTarotAnimationBackground).setOnClickListener(
            TopTarotClickListener(
                activity,
                profileDatas,
                isNeverTouch
            )
        )
    }
}
