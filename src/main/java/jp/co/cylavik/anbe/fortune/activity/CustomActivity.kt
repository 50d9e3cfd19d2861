/*
 * Base activity that the app's screens extend, giving them shared managers, date checks for when
 * menus open and close, screen navigation and chained saves of results. Subclasses call initialize
 * once after setContentView. It sets up Realm and the preferences store, which the date and save
 * methods rely on, and onDestroy closes Realm again. Open and close timestamps are cut to their
 * first 19 characters, a "T" is swapped for a space, and the text is parsed as Tokyo time.
 * sendPreResult and saveResultAndRecommendations run their steps through success and error
 * callbacks, so each later step starts only after the one before it succeeds.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import io.realm.Realm
import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.model.BillingManager
import jp.co.cylavik.anbe.fortune.model.IdManager
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import jp.co.cylavik.anbe.fortune.model.realm.RealmManager

open class CustomActivity: AppCompatActivity() {
    val spm = SharedPreferencesManager()
    val realmManager = RealmManager()
    val idManager = IdManager()
    /**
     * Holds the bar handed to initialize and stays null until then.
     */
    var progressBarVariable: ProgressBar? = null

    /**
     * Short names for Android's LayoutParams.MATCH_PARENT and WRAP_CONTENT.
     */
    val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
    val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

    var billingManager = BillingManager()

    /**
     * 初期化
     */
    fun initialize(progressBarVariable: ProgressBar) {
        // Realm.init must run before realmManager.initRealm opens anything.
        Realm.init(this)
        realmManager.initRealm()

        // Must run before getMenuOpenedAt, which reads spm.installDate.
        spm.init(this)

        // Writes the screen size into the shared Prefix.displaySize for other code to read.
        windowManager.defaultDisplay.getSize(Prefix.displaySize)

        this.progressBarVariable = progressBarVariable
    }

    /**
     * サブメニューの公開日時と現在日時の差分日数を返却します。
     *
     * @param openedAt
     * @return Int
     */
    fun getSubMenuOpenedAtDifferenceDays(openedAt: String): Int {
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)

        // The string must have at least 19 characters or substring throws; anything past the
        // seconds, such as fractions or an offset, is dropped; the rest is read as Tokyo time.
        val openedAtIndex = openedAt.substring(0, 19)
        val realOpenedAt: String = openedAtIndex.replace("T", " ")

        val formatCalendar = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
        // parse throws ParseException if the trimmed text does not match the pattern.
        val cOpenedAt = formatCalendar.parse(realOpenedAt)

        openedAtCalendar.time = cOpenedAt

        val nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        nowCalendar.time = Date()

        // The result is positive when openedAt lies ahead and negative when it has passed. Integer
        // division truncates toward zero, so 36 hours ahead gives 1 and 12 hours ago gives 0.
        return ((openedAtCalendar.timeInMillis - nowCalendar.timeInMillis) / 86400000).toInt()
    }

    /**
     * メニューが公開期間中かどうかを確認します。
     *
     * @param contentsInfoParams
     * @return Boolean
     */
    fun checkMenuReleased(contentsInfoParams: ContentsInfoParams): Boolean {
        val nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val openedAtCalendar = getMenuOpenedAt(contentsInfoParams)
        val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)

        // A null closedAt throws here.
        val closedAtIndex = contentsInfoParams.closedAt!!.substring(0, 19)
        val realClosedAt: String = closedAtIndex.replace("T", " ")

        val master = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }

        val cClosedAt = master.parse(realClosedAt)

        nowCalendar.time = Date()
        closedAtCalendar.time = cClosedAt

        // Both comparisons are strict, so a current instant equal to the open or close instant
        // counts as not released.
        return openedAtCalendar.time.before(nowCalendar.time) && nowCalendar.time.before(closedAtCalendar.time)
    }

    /**
     * メニューの公開日時を返却します。公開年が 1xxx の場合はインストール日から数えます。
     *
     * @param contentsInfoParams
     * @return Calendar
     */
    fun getMenuOpenedAt(contentsInfoParams: ContentsInfoParams): Calendar {
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)

        // A null openedAt throws here.
        val openedAtIndex = contentsInfoParams.openedAt!!.substring(0, 19)
        val realOpenedAt: String = openedAtIndex.replace("T", " ")

        val master = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }

        val cOpenedAt = master.parse(realOpenedAt)

        openedAtCalendar.time = cOpenedAt

        // 公開年が 1xxx の場合、下 3 桁をインストール日からの経過日数として公開日時を算出する
        if (openedAtCalendar.get(Calendar.YEAR).toString().toInt() / 1000 == 1) {
            // For example, year 1045 gives 1045 / 1000 == 1 and day 45, so the result is the
            // install date plus 45 days. The install date's time of day is kept, and openedAt's
            // month, day and time are dropped. Year 1000 gives the install date itself.
            val day = openedAtCalendar.get(Calendar.YEAR).toString().toInt() % 1000
            val installDate = spm.installDate
            // The stored install date must match the same pattern, or parse throws.
            val cInstallDate = master.parse(installDate)
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            calendar.time = cInstallDate
            calendar.add(Calendar.DATE, day)
            openedAtCalendar.time = calendar.time
        }
        return openedAtCalendar
    }

    /**
     * 指定した Activity に遷移します。
     *
     * @param context
     * @param intent
     * @param isFinish
     * @param fadeType
     */
    fun presentNextActivity(
            context: Context,
            intent: Intent,
            isFinish: Boolean,
            fadeType: String
    ) {
        if (fadeType == "") {
        } else {
        }

        if (isFinish) {
            // finish only marks this activity to close, and the intent is still started through
            // context afterward.
            finish()
        }

        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm set up in initialize, after the superclass teardown.
        realmManager.closeRealm()
    }

    /**
     * 事前結果を保存し、次の画面へ遷移します。
     *
     * @param itemcd
     * @param profileDatas
     */
    fun sendPreResult(itemcd: String, profileDatas: RealmResults<ProfileParams>) {
        // A visible bar means a save is already running, so a repeated tap returns here instead of
        // starting a second save.
        if (findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE) {
            return
        }

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The same key goes to savePreResult, saveSelectedData and both getContentsInfo lookups.
        val itemcdKey = "ABC"
        val itemcdValue = itemcd
        // Captured as the subclass's name before the async save, and recorded with the selection.
        val beforeViewName = localClassName

        CommonMethods.savePreResult(
                realmManager,
                spm,
                itemcdKey,
                itemcdValue,
                {
                    realmManager.saveSelectedData(itemcdKey, itemcdValue, beforeViewName, -1)

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

                    val isEmpty = profileDatas.size <= 0
                    // No saved profiles leads to RegisterActivity, otherwise PreResultActivity.
                    // then() yields null when false, so the elvis operator picks the second class.
                    var nextActivity: Class<*> = isEmpty.then(RegisterActivity::class.java) ?: PreResultActivity::class.java

                    // A "popular" item opened without a monthly contract goes to InductionActivity
                    // instead.
                    if (realmManager.getContentsInfo(key = itemcdKey, value = itemcdValue).flags.contains("popular")
                            && !CommonMethods.isMonthlyContracted(spm)) {
                        nextActivity = InductionActivity::class.java
                    }

                    // Checked last, so "hot" overrides both earlier choices. For example, a hot,
                    // popular item opened by a non-subscriber still goes to
                    // AdditionalUpdateActivity.
                    if (realmManager.getContentsInfo(key = itemcdKey, value = itemcdValue).flags.contains("hot")) {
                        nextActivity = AdditionalUpdateActivity::class.java
                    }

                    presentNextActivity(
                            context = this,
                            intent = Intent(this, nextActivity),
                            isFinish = false,
                            fadeType = "right"
                    )
                },
                {
                    // The bar is hidden only when the alert's OK is tapped, so taps stay blocked
                    // until then.
                    connectionError(this, {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    })
                }
        )
    }

    /**
     * Saves the result for params, then the first recommended item's result and pre-result, then
     * the icon ad data, and for some params a second recommended item's result and pre-result. Any
     * failing step calls error once and skips the rest.
     */
    fun saveResultAndRecommendations(appCode: String, params: ContentsInfoParams, profile: ProfileParams, success: () -> Unit, error: () -> Unit) {
        // split always yields at least one element, so index 0 exists. Index 1 is read only when
        // person is not "1", and then the string needs an underscore or indexing throws.
        val recommends = params.recommends.split("_")
        CommonMethods.saveResult(this.realmManager, params, profile.id,
            {
                val mainItemCd = recommends[0]
                val mainParams = realmManager.getContentsInfo(appCode, mainItemCd)
                CommonMethods.saveResult(this.realmManager, mainParams, profile.id,
                    {
                        CommonMethods.savePreResult(realmManager, spm, appCode, mainItemCd, {
                            CommonMethods.saveIconAdData(realmManager, {
                                // A person of "1" ends after the first recommendation, and any
                                // other value also saves the second.
                                if (params.person == "1") {
                                    success()
                                } else {
                                    val subItemCd = recommends[1]
                                    val subParams = realmManager.getContentsInfo(appCode, subItemCd)
                                    CommonMethods.saveResult(this.realmManager, subParams, profile.id,
                                        {
                                            CommonMethods.savePreResult(realmManager, spm, appCode, subItemCd, {
                                                success()
                                            }, {
                                                error()
                                            })
                                        },
                                        {
                                            error()
                                        })
                                }
                            }, {
                                error()
                            })
                        }, {
                            error()
                        })
                    },
                    {
                        error()
                    })
            },
            {
                error()
            })
    }

    /**
     * サーバーとの通信に失敗した際に呼び出されるメソッドです。
     */
    fun connectionError(context: Context, action: () -> Unit) {
        // action runs only from the OK button's callback, not when the dialog is shown.
        context.showAlertDialog(
                title = "サーバーとの通信に失敗しました。",
                message = "通信環境をお確かめ下さい。",
                positiveButtonTitle = "ok"
        ) {
            action()   // ok ボタンタップ時の処理
        }
    }

    /**
     * Returns other when the receiver is true and null otherwise, so cond.then(a) ?: b reads as a
     * conditional.
     */
    fun <T> Boolean.then(other: T): T? = if (this) other else null
}
