/*
 * Runs the monthly subscription screen: every contract image starts the same purchase through a
 * BillingManager, and the progress bar's visibility doubles as a busy flag so only one purchase
 * can start at a time. On success, the callback saves a Tokyo-time contract date to spm. It then
 * moves to AdditionalUpdateActivity or PreResultActivity, depending on the recorded previous view,
 * and finishes this screen. On failure, it only hides the progress bar so the buttons work again.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.model.BillingManager
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InductionActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_induction)
        initialize(findViewById(R.id.progressBar) as ProgressBar)
        billingManager = BillingManager()

        // Calendar.MONTH is zero-based, hence the +1: a month value of 0 is stored as "01". The
        // date is taken in the Asia/Tokyo zone so it matches the fixed +09:00 offset, and the time
        // part is always noon.
        val billingSuccessAction = {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            calendar.time = Date()
            (findViewById(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            spm.contractDate = "%04d".format(calendar.get(Calendar.YEAR)) + "-" + "%02d".format(calendar.get(Calendar.MONTH) + 1) + "-" + "%02d".format(calendar.get(Calendar.DAY_OF_MONTH)) + " 12:00:00.000+09:00"
            if (realmManager.selectedData.beforeViewName.contains("AdditionalUpdate")) {
                // Chosen when the previous view name contains "AdditionalUpdate" anywhere in it,
                // not only when it is equal to it.
                presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            }else{
                presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
            }
            finish()
        }
        billingManager.initialize(
            this,
            billingSuccessAction,
            {
                (findViewById(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            }
        )

        @SuppressLint("DefaultLocale")
        fun touchContractButton() {
            // Taps while the bar is visible are ignored, so repeated taps on any of the seven
            // buttons cannot start a second purchase until a billing callback hides the bar again.
            if((findViewById(R.id.progressBar) as ProgressBar).visibility == View.INVISIBLE){
                (findViewById(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
                billingManager.startPurchase(this, "jp.co.cylavik.anbe.fortune.monthly".toLowerCase(), true)
            }
        }

        (findViewById(R.id.topBarBackButton) as Button).setOnClickListener {
            finish()
        }
        (findViewById(R.id.contractButton1) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton2) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton3) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton4) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton5) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton6) as ImageView).setOnClickListener {
            touchContractButton()
        }
        (findViewById(R.id.contractButton7) as ImageView).setOnClickListener {
            touchContractButton()
        }
    }

}
