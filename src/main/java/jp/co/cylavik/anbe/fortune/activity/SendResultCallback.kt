/*
 * Holds the two callbacks that finish the top screen's result request. The success path sends the
 * user to registration when no profile exists. Otherwise it saves the result for the item code and
 * the latest profile, records the selection, and opens the result screen. The error path shows the
 * connection error. Both paths hide the progress bar before leaving.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods

/**
 * Runs after the pre-result is saved: fetches the result for the last profile and opens it, or
 * opens registration when there is no profile yet.
 */
internal class SendResultCallback(
    private val activity: TopActivity,
    private val itemcd: String,
    private val profileDatas: RealmResults<*>,
    private val beforeViewName: String
) : () -> Unit {
    override fun invoke() {
        // プロフィール未登録の場合は登録画面へ
        if (profileDatas.size <= 0) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
            return
        }

        CommonMethods.saveResult(
            activity.realmManager,
            activity.realmManager.getContentsInfo("ABC", itemcd),
            activity.realmManager.lastProfile.id,
            {
                // The index is -1 here because this selection does not come from a history entry,
                // unlike the history screen's real index.
                activity.realmManager.saveSelectedData("ABC", itemcd, beforeViewName, -1)
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                // The bar is hidden before the transition, matching the registration branch.
                activity.presentNextActivity(activity, Intent(activity, ResultActivity::class.java), false, "right")
            },
            SendResultErrorCallback(activity)
        )
    }
}

internal class SendResultErrorCallback(
    private val activity: TopActivity
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // connectionError gets no follow-up action here.
        activity.connectionError(activity, NoOpAction)
    }
}
