/*
 * Builds one tappable row for each stored appraisal, labelled with the menu name and the full name
 * of the profile it was read for. A tap fetches that entry's result and recommendations again,
 * records which history entry was chosen, and moves to the result screen. On failure it shows the
 * connection error instead. The progress bar's visibility acts as the busy lock shared by the tap
 * handler and both callbacks.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.make.classes.makeText
import kotlinx.android.synthetic.main.activity_appraisal_history.*

/**
 * Lists the menus this user has bought or read, newest first, each with the profile it was read for.
 */
class AppraisalHistoryActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appraisal_history)

        initialize(progressBar)

        val appraisalHistories = realmManager.getAppraisalHistories()

        // With an empty history only the message shows: the loop below starts at -1 and runs zero
        // times.
        if (appraisalHistories.isEmpty()) {
            noHistoryText.visibility = View.VISIBLE
        }

        // The index is that of getAppraisalHistory(index), which ResultActivity reads back.
        for (index in appraisalHistories.size - 1 downTo 0) {
            // The !! throws if the stored list returns a null entry at this index.
            val appraisalHistoryParams = appraisalHistories[index]!!
            // Stored menu names carry <br> for line breaks, which become real newlines in the text
            // view.
            val menuName = realmManager.getContentsInfo(appraisalHistoryParams.appCode, appraisalHistoryParams.itemcd).name.replace("<br>", "\n")
            val profileName = realmManager.getProfile(appraisalHistoryParams.profileId).fullName

            // Two-line label: the menu name, then the profile name followed by さん.
            val row = makeText(this, menuName + "\n" + profileName + " さん", 16f, Color.BLACK)
            row.setPadding(30, 30, 30, 30)
            row.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE))
            row.setOnClickListener {
                // The stored results are per menu, not per profile: fetch this entry's own reading
                // first. The visible progress bar blocks a second tap until it ends.
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                    val contentsInfoParams = realmManager.getContentsInfo(appraisalHistoryParams.appCode, appraisalHistoryParams.itemcd)
                    saveResultAndRecommendations(appraisalHistoryParams.appCode, contentsInfoParams, realmManager.getProfile(appraisalHistoryParams.profileId), {
                        progressBar.visibility = View.INVISIBLE
                        // The chosen entry is recorded only on success, and before the result
                        // screen is presented.
                        realmManager.saveSelectedData(appraisalHistoryParams.appCode, appraisalHistoryParams.itemcd, "AppraisalHistory", index)
                        presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                    }, {
                        // The bar is hidden through the action passed to connectionError, which
                        // lifts the tap lock again.
                        connectionError(this, { progressBar.visibility = View.INVISIBLE })
                    })
                }
            }
            // Each row is followed by a 4-pixel empty view that acts as a gap between rows.
            appraisalHistoryLinearLayout.addView(row, matchParent, wrapContent)
            appraisalHistoryLinearLayout.addView(View(this), matchParent, 4)
        }

        // Back
        backButton.setOnClickListener { finish() }
    }
}
