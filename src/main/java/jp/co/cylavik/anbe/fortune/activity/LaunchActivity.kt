/*
 * Runs the app's launch screen. It fires a batch of asynchronous loads: the subscription check,
 * release flags, contents info, icon ads, saved results and pre-results. Each load reports through
 * one of two local callbacks that bump a shared counter, and a wait on CommonMethods holds routing
 * until that counter reaches 11. Any failure leads to a connection-error dialog; otherwise an
 * existing profile leads to TopActivity and no profile leads to RegisterActivity. Alongside this,
 * it starts attribution tracking, registers for push when Play services are present, records the
 * first-launch date and sets up the notification channel.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.realm.Sort

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.gcm.RegistrationIntentService

class LaunchActivity : CustomActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_launch)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        // Both counters are captured by the local functions and the callback lambdas below, and
        // the routing step reads them. Every load must end in exactly one successProcess or
        // errorProcess call for the total of 11 to be reached.
        var endProccessCount: Int = 0
        var failureProccessCount: Int = 0

        fun successProcess() {
            endProccessCount++
        }

        // A failure still counts as a completion, so the wait ends even when loads fail;
        // failureProccessCount then selects the error route.
        fun errorProcess() {
            endProccessCount++
            failureProccessCount++
        }

        // When no birthday is stored, a random one in 1970 is written in yyyyMMddHHmm form. With
        // month 7 and day 5 it becomes 197007051200. Days are drawn from 1 to 23, which exist in
        // every month.
        if (spm.dailyFortuneBirthday == "") {
            val month = Random().nextInt(12) + 1
            val day = Random().nextInt(23) + 1
            spm.dailyFortuneBirthday = String.format("%04d", 1970) + String.format("%02d", month) + String.format("%02d", day) + "1200"
        }

        val profileList = realmManager.profile

        // Check in app , authenticate
        billingManager.checkSubscription(this, spm, CommonMethods.isMonthlyContracted(spm), {
            successProcess()
        })

        // Tally of completions: the subscription check counts one, these three loads count one
        // each, the profile branch counts four and the ABC contents load counts three, giving 11.
        CommonMethods.saveAppManagerReleaseFlag(realmManager, spm, { successProcess() }, { errorProcess() })
        CommonMethods.saveContentsInfo(spm, realmManager, "ABO", { successProcess() }, { errorProcess() })
        CommonMethods.saveIconAdData(realmManager, { successProcess() }, { errorProcess() })
        // With at least one profile, results are loaded for the last profile in the list. free001
        // is requested by two of these calls, and each of the four calls counts once.
        if (profileList.size > 0) {
            with(realmManager.getContentsInfo("ABC", "free001")) {
                CommonMethods.saveResult(realmManager, this, profileList.last()!!.id, { successProcess() }, { errorProcess() })
            }
            with(realmManager.getContentsInfo("ABC", "free001")) {
                CommonMethods.saveResult(realmManager, this, profileList.last()!!.id, { successProcess() }, { errorProcess() })
            }
            with(realmManager.getContentsInfo("ABC", "free002")) {
                CommonMethods.saveResult(realmManager, this, profileList.last()!!.id, { successProcess() }, { errorProcess() })
            }
            CommonMethods.savePreResult(realmManager, spm, "ABC", "free002", { successProcess() }, { errorProcess() })
        } else {
            // With no profile none of the four calls runs, so four successes are counted directly
            // to keep the total at 11.
            successProcess()
            successProcess()
            successProcess()
            successProcess()
        }
        CommonMethods.saveContentsInfo(spm, realmManager, "ABC", {
            // Get Recommend Item For TopActivity
            val itemcdList = ArrayList<String>()
            // Takes the newest paid "hot" items that checkMenuReleased accepts and stops after
            // two. The two lines after the loop read slots 0 and 1; a slot left empty counts as done.
            for (contentsInfoParams in realmManager.getContentsInfoQuery("ABC")
                    .contains("flags", "hot")
                    .findAll().sort("openedAt", Sort.DESCENDING)) {
                // Items priced "0" are skipped, so only paid items can fill the two slots.
                if (contentsInfoParams.price == "0") {
                    continue
                }
                if (this.checkMenuReleased(contentsInfoParams)) {
                    itemcdList.add(contentsInfoParams.itemcd)
                }
                if (itemcdList.size > 1) {
                    break
                }
            }
            itemcdList.getOrNull(0)?.let { CommonMethods.savePreResult(realmManager, spm, "ABC", it, { successProcess() }, { errorProcess() }) } ?: successProcess()
            itemcdList.getOrNull(1)?.let { CommonMethods.savePreResult(realmManager, spm, "ABC", it, { successProcess() }, { errorProcess() }) } ?: successProcess()
            // This third count matches the third count on the failure path, so both paths of the
            // ABC load add exactly three.
            successProcess()
        }, {
            // A failure here also stands for the two savePreResult calls that never start, so the
            // total still reaches 11.
            errorProcess()
            successProcess()
            successProcess()
        })

        // The condition stays true while fewer than 11 completions are counted. Once all have
        // reported, the block takes exactly one of the three routes.
        CommonMethods.wait({ return@wait endProccessCount < 11 }, {
            when {
                // Failure takes priority: even with a profile, one failed load shows the
                // connection error, and the activity finishes through the callback given to
                // connectionError.
                failureProccessCount > 0 -> connectionError(this) {
                    finish()
                }

                // profileList was read before the loads started, so routing follows the profile
                // count seen at launch.
                profileList.size > 0 -> {
                    val intent = Intent(this, TopActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                    finish()
                }
                else -> {
                    // 画面の戻り処理にて必要なデータを使う為この時点でDBへ保存
                    realmManager.saveSelectedData("ABC", "", "LaunchToRegister", -1)
                    //もし未登録なら登録画面へ
                    val intent = Intent(this, RegisterActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                    finish()
                }
            }
        })

        AppsFlyerLib.getInstance().startTracking(this.application, "YOUR_APPSFLYER_DEV_KEY")
        // The listener only writes install conversion data and errors to the log; app-open
        // attribution data is ignored.
        AppsFlyerLib.getInstance().registerConversionListener(this, object : AppsFlyerConversionListener {
            override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>) {
                for (attrName in conversionData.keys) {
                    Log.d("AppsFlyer_4.8.18", "attribute: $attrName = " + conversionData[attrName])
                }
            }

            override fun onInstallConversionFailure(errorMessage: String) {
                Log.d("AppsFlyer_4.8.18", "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d("AppsFlyer_4.8.18", "error onAttributionFailure : $errorMessage")
            }
        })
        // An af_subscribe event with af_success set to 1 is sent on every onCreate, independent of
        // the subscription check above.
        val eventValue = HashMap<String, Any>()
        eventValue.put("af_success", 1)
        AppsFlyerLib.getInstance().trackEvent(this, "af_subscribe", eventValue);

        // The push registration service starts only when Play services report success; otherwise
        // checkPlayServices has already shown a dialog.
        if (checkPlayServices()) {
            val intent = Intent(this, RegistrationIntentService::class.java)
            startService(intent)
        }

        // activationCount is zero only before the increment below first runs, so the install date
        // is written once. It is midnight of the current day in Tokyo time, in yyyy-MM-dd 00:00:00
        // form.
        if (spm.activationCount == 0) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            calendar.time = Date()
            val year = calendar.get(Calendar.YEAR).toString()
            // Calendar.MONTH is zero-based, hence the +1 before padding to two digits.
            val month:String = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
            val day:String = String.format("%02d", calendar.get(Calendar.DATE))
            val formattedDate = year + "-" + month + "-" + day + " " + "00:00:00"
            spm.installDate = formattedDate
        }
        spm.activationCount = spm.activationCount + 1

        // If Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. Creating a channel with an existing id
            // does not add a second one, so this can run on each launch.
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NotificationManager::class.java)

            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notificationManager!!.createNotificationChannel(channel)
        }
    }


    /**
     * Returns true only when Play services are available. Otherwise it shows the library's
     * resolution dialog for errors the user can fix, or a plain not-supported alert, and returns
     * false.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show()
            } else {
                val alert = AlertDialog.Builder(this)
                alert.setTitle("Not Supported")
                        .setMessage("This device is not supported.")
                        .setPositiveButton(getString(android.R.string.ok), null)
                        .show()
            }
            return false
        }
        return true
    }

    /**
     * onStart only logs that the launch screen became visible; all launch work runs in onCreate.
     */
    override fun onStart() {
        super.onStart()

        //Log
        Log.d("activity:", "launch")

    }
}
