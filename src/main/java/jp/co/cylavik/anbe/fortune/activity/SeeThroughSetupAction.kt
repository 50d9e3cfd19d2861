/*
 * Installs a SeeThroughClickListener on the see-through animation area. The activity, profile
 * results and shared touch flag are passed through unchanged, so the listener shares state with
 * whoever created that flag.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.RelativeLayout
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.R
import kotlin.jvm.internal.Ref

internal class SeeThroughSetupAction(
    private val activity: TopActivity,
    private val isSeeThroughTouched: Ref.BooleanRef,
    private val profileDatas: RealmResults<*>
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea)
            .setOnClickListener(SeeThroughClickListener(activity, profileDatas, isSeeThroughTouched))
    }
}
