/*
 * Builds the screen for one content item. It reads the selected item and the last stored profile
 * from realmManager, then shows the item's caption, prices and title, a list of sub-menu rows and
 * the profile fields, and wires buttons that lead to other screens or start an appraisal. Three
 * values decide which contract and partial-appraisal controls are hidden: the history flag for the
 * last profile, the item price and the monthly-contract state. That check runs in onCreate through
 * showContractDescAndButton and again in onResume. An appraisal tap calls
 * saveResultAndRecommendations, and then either starts a purchase through billingManager, whose
 * callbacks are set in onCreate, or saves history and opens ResultActivity.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import io.realm.RealmResults

import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.getColor
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.anbe.fortune.make.classes.makeText
import jp.co.cylavik.anbe.fortune.model.BillingManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.PreResultParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams

class AdditionalUpdateActivity : CustomActivity() {

    /**
     * Set from the selected data in onCreate and read by the listeners and onResume; because it is
     * lateinit, reading it before onCreate assigns it throws.
     */
    lateinit var itemcd: String
    /**
     * Fixed in onCreate and used together with itemcd as the key for every realmManager lookup and
     * save in this class.
     */
    lateinit var appCode: String
    /**
     * Becomes true once contractDescription1 and contractButton are GONE, so each hiding path runs
     * only while they are still shown; nothing in this class sets it back to false.
     */
    var iscontractButtonHided = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_update)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        initialize(progressBar)

        val selectedData = realmManager.selectedData
        val profiles = realmManager.profile

        appCode = "ABC"
        itemcd = selectedData.itemcd

        // With no profile the flag is false without a lookup; otherwise history is checked for the
        // last profile, which this class treats as the current one everywhere.
        val found: Boolean = (if (profiles.count() > 0) realmManager.getAppraisalHistoryFound(appCode, itemcd, profiles.last()!!.id) else false)
        val contentsInfo = realmManager.getContentsInfo(appCode, itemcd)
        showTitle(contentsInfo, found)

        // Read once here for the menu rows and the contract controls; onResume reads it again, so
        // a contract that becomes active while the screen is in the background hides the contract
        // button on return.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        val preResults = realmManager.getPreResult(contentsInfo.itemcd)
        findViewById<LinearLayout>(R.id.additionalUpdateSubMenuBackgroundCenter).addView(buildMenuLayout(preResults, found, isMonthlyContracted))

        if (profiles.count() > 0) {
            val profile = profiles.last()!!
            findViewById<TextView>(R.id.fullName).text = profile.fullName
            val b = profile.birthday
            // The birthday is cut by position, so it needs at least 8 characters, for example
            // "19900105" becomes "1990年01月05日"; a shorter string throws
            // StringIndexOutOfBoundsException.
            findViewById<TextView>(R.id.birthday).text = "${b.substring(0, 4)}年${b.substring(4, 6)}月${b.substring(6, 8)}日"
            findViewById<TextView>(R.id.gender).text = profile.gender
            // Without a target profile the three target fields are set to empty text.
            if (CommonMethods.isInputtedTargetProfile(profile)) {
                findViewById<TextView>(R.id.targetFullName).text = profile.targetFullName
                val tb = profile.targetBirthday
                findViewById<TextView>(R.id.targetBirthday).text = "${tb.substring(0, 4)}年${tb.substring(4, 6)}月${tb.substring(6, 8)}日"
                findViewById<TextView>(R.id.targetGender).text = profile.targetGender
            } else {
                findViewById<TextView>(R.id.targetFullName).text = ""
                findViewById<TextView>(R.id.targetBirthday).text = ""
                findViewById<TextView>(R.id.targetGender).text = ""
            }
        }

        // The first callback saves history for the last profile, hides the progress bar, opens
        // ResultActivity and finishes this screen. The second callback only hides the bar. Which
        // billing events trigger each callback is decided inside BillingManager.
        billingManager = BillingManager()
        billingManager.initialize(this,
            {
                // The selected data is read again inside the callback, so it sees values saved
                // after onCreate, such as the "TopActivity" entry written just before
                // startPurchase.
                val selectedData = realmManager.selectedData
                val profiles = realmManager.profile
                realmManager.saveAppraisalHistory(appCode, selectedData.itemcd, profiles.last()!!.id)
                progressBar.visibility = View.INVISIBLE
                presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
                finish()
            },
            {
                progressBar.visibility = View.INVISIBLE
            })
        // Listeners are attached after billingManager is assigned, because the appraisal path
        // calls billingManager.startPurchase.
        setListeners()
        showContractDescAndButton(found, contentsInfo.price, isMonthlyContracted)
    }

    /**
     * Navigation is chosen from the previous view name after super.onBackPressed has run. The
     * first substring that matches wins, so a name containing both "MenuList" and
     * "AdditionalUpdate" goes to MenuListActivity. "TopActivity" and "AdditionalUpdate" both lead
     * to TopActivity. The backButton listener uses the same rules.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val selectedData = realmManager.selectedData
        when {
            selectedData.beforeViewName.contains("MenuList") -> {
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            }
            selectedData.beforeViewName.contains("TopActivity") -> {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            }
            selectedData.beforeViewName.contains("AdditionalUpdate") -> {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            }
            else -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)

        // onResume also runs right after onCreate, so this repeats the check in
        // showContractDescAndButton; the flag keeps that from hiding the views twice.
        if (!iscontractButtonHided && isMonthlyContracted) {
            findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
            findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
            iscontractButtonHided = true
        }

        // Any exception from the history lookup is logged and closes the screen. A true result
        // only hides the partial-appraisal views and never shows them again.
        try {
            val profiles = realmManager.profile
            val result = if (profiles.count() > 0) realmManager.getAppraisalHistoryFound(appCode, itemcd, profiles.last()!!.id) else false
            if (result == true) {
                findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
                findViewById<ImageButton>(R.id.partlyAppraisalButton).visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.d("AdditionalUp#onResume", e.toString())
            finish()
        }
    }

    private fun setListeners() {
        findViewById<ImageButton>(R.id.contractButton).setOnClickListener {
            presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
            // Records "AdditionalUpdate" as the previous view, with index 0, for the next screen
            // to read.
            realmManager.saveSelectedData("ABC", itemcd, "AdditionalUpdate", 0)
        }

        findViewById<ImageButton>(R.id.appraisalButton).setOnClickListener {
            touchAppraisalButtonAction("AdditionalUpdate")
        }

        findViewById<ImageButton>(R.id.partlyAppraisalButton).setOnClickListener {
            // The "Partly" text in this name selects the partial branch of
            // touchAppraisalButtonAction.
            touchAppraisalButtonAction("Partly + AdditionalUpdate")
        }

        findViewById<ImageButton>(R.id.preResultProfileChangeButton).setOnClickListener {
            realmManager.saveSelectedData("ABC", itemcd, "AdditionalUpdate", 0)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), true, "right")
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            val selectedData = realmManager.selectedData
            when {
                selectedData.beforeViewName.contains("MenuList") -> {
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }
                selectedData.beforeViewName.contains("TopActivity") -> {
                    presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                }
                selectedData.beforeViewName.contains("AdditionalUpdate") -> {
                    presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                }
                else -> {
                    finish()
                }
            }
        }
        findViewById<Button>(R.id.backTopButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }

    /**
     * When the price is not "0", the price label is aligned right with a 50 px right margin. If
     * oldPrice differs, the price gets an "→" prefix and a struck-through old price is placed to
     * its left, for example "500円" struck out followed by "→300円".
     */
    private fun showTitle(contentsInfo: ContentsInfoParams, appraisalHistoryFound: Boolean) {
        val attractivinessLabel = findViewById<TextView>(R.id.attractiviness)
        attractivinessLabel.text = contentsInfo.caption
        if (contentsInfo.price != "0") {
            val prefix = if (contentsInfo.oldPrice != contentsInfo.price) "→" else ""
            val price = makeText(
                this,
                prefix + contentsInfo.price + "円",
                18f,
                getColor(this, R.color.preResultTextColor),
                Point(wrapContent, wrapContent),
                0,
                0
            )
            // A fresh id is needed so the old-price label can refer to it with LEFT_OF.
            price.id = idManager.newId
            // The cast expects makeText to have given the view RelativeLayout.LayoutParams; any
            // other type throws ClassCastException.
            val lp: RelativeLayout.LayoutParams = price.layoutParams as RelativeLayout.LayoutParams
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            lp.setMargins(0, 0, 50, 0)

            val oldPrice = makeText(
                this,
                "${contentsInfo.oldPrice}円",
                18f,
                getColor(this, R.color.colorAccent),
                Point(wrapContent, wrapContent),
                0,
                0
            )
            oldPrice.id = idManager.newId
            oldPrice.paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // The old price is added only when it differs from the price; the price label itself
            // is always added after it.
            if (contentsInfo.price != contentsInfo.oldPrice) {
                val lp2: RelativeLayout.LayoutParams = oldPrice.layoutParams as RelativeLayout.LayoutParams
                lp2.addRule(RelativeLayout.LEFT_OF, price.id)
                findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(oldPrice, lp2)
            }
            findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(price, lp)
        }

        val title = makeMenuTitle(spm, this, idManager, contentsInfo, Prefix.displaySize.x, true, appraisalHistoryFound, true, 0, 0, {})
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(title)
    }

    fun touchAppraisalButtonAction(beforeViewName: String) {
        val profile = realmManager.profile
        val params = realmManager.getContentsInfo(appCode, itemcd)
        var appraisalHistoryFound = false
        if (profile.count() > 0) {
            appraisalHistoryFound = realmManager.getAppraisalHistoryFound(appCode, itemcd, profile.last()!!.id)
        }

        // The checks run in order: first "no profile at all", then a two-person menu (person "2")
        // without a target profile. Each check shows a dialog whose OK button saves
        // "$beforeViewName - AdditionalUpdate" with index -1 and opens RegisterActivity.
        if (profile.count() == 0) {
            showAlertDialog(this, "プロフィールが登録されていません。", "OKを押すとプロフィール登録画面へ移動します。", "OK") {
                realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - AdditionalUpdate", -1)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            }
            return
        }
        if (!CommonMethods.isInputtedTargetProfile(profile.last()!!) && params.person == "2") {
            showAlertDialog(this, "プロフィール情報が不足しています。", "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK")
            {
                realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - AdditionalUpdate", -1)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            }
            return
        }
        val profileParams = profile.last()!!

        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        // The progress bar acts as a busy flag, so a second tap while it is VISIBLE does nothing.
        // The callbacks set it back to INVISIBLE, except on the purchase path, where the billing
        // callbacks do that.
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE

            if (beforeViewName.contains("Partly")) {
                // The partial branch opens ResultActivity after saving; it neither saves appraisal
                // history nor starts a purchase.
                saveResultAndRecommendations(appCode, params, profileParams, {
                    progressBar.visibility = View.INVISIBLE
                    realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                    presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                },
                    {
                        connectionError(this,
                            {
                                progressBar.visibility = View.INVISIBLE
                            })
                    })
            } else {
                saveResultAndRecommendations(appCode, params, profileParams, {
                  // A purchase is started only when there is no history and the price is not "0";
                  // otherwise history is saved and the result is shown at once.
                  if (!appraisalHistoryFound && params.price != "0") {
                      realmManager.saveSelectedData(appCode, itemcd, "TopActivity", -1)
                      // This local variable hides the property inside this branch. For example,
                      // itemcd "XY1" with price "300", oldPrice "500" and an active monthly
                      // contract becomes "member.xy1". A price that is not numeric makes toInt
                      // throw NumberFormatException.
                      var itemcd = itemcd.toLowerCase()
                      itemcd =  if (params.price.toInt() < params.oldPrice.toInt() && CommonMethods.isMonthlyContracted(spm)) "member.${itemcd}" else itemcd
                      billingManager.startPurchase(this, itemcd, false)
                  } else {
                      progressBar.visibility = View.INVISIBLE
                      // The local variable is out of scope here, so this saves history under the
                      // unchanged property itemcd.
                      realmManager.saveAppraisalHistory(appCode, itemcd, profile.last()!!.id)
                      presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                  }
                },
                    {
                        connectionError(this,
                            {
                                progressBar.visibility = View.INVISIBLE
                            })
                    })
            }
        }
    }

    /**
     * Each pre-result becomes one row holding an icon, an optional red status line and the title.
     * Placement depends on idManager.beforeId being the id handed out most recently: the title
     * sits right of the icon, and below the status line when that line is shown.
     */
    private fun buildMenuLayout(preResults: RealmResults<PreResultParams>, appraisalHistoryFound: Boolean, monthlyContracted: Boolean): LinearLayout {
        val linearLayout = LinearLayout(this, null)
        linearLayout.orientation = LinearLayout.VERTICAL

        // The icon side is 5% of the display width, for example 54 px on a 1080 px display, and
        // the same value is used as its start margin.
        val iconSize = (Prefix.displaySize.x.toDouble() * 0.05).toInt()
        for (preResult in preResults) {
            val rl = RelativeLayout(this, null)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

            // アイコン追加
            val iconImageView = ImageView(this, null).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.drawable.top_additional_update_sub_menu_icon)
                id = idManager.newId
            }
            val ivParams = RelativeLayout.LayoutParams(iconSize, iconSize).apply {
                marginStart = iconSize
            }
            rl.addView(iconImageView, ivParams)

            // メニュー名追加
            val openDiffDay = getSubMenuOpenedAtDifferenceDays(preResult.openedAt)
            // A positive day difference shows as "N日後公開".
            var contractString = "$openDiffDay" + "日後公開"

            // At zero or fewer days, the monthly-registration hint appears only while no contract
            // is active. The monthlyContracted argument clears it again, so either contract check
            // is enough to hide it.
            if (openDiffDay <= 0) {
                contractString = if (!CommonMethods.isMonthlyContracted(spm)) "月額会員登録で閲覧可能" else ""
                if (monthlyContracted) {
                    contractString = ""
                }
            }
            val title = makeText(this, preResult.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE)
            val titleParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                // beforeId is still the icon's id at this point, because the icon was the last
                // view given a new id.
                addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
            }
            // The status line is shown only when there is text for it and no appraisal history
            // exists.
            if (contractString != "" && appraisalHistoryFound == false) {
                val openedText = makeText(
                    this,
                    contractString,
                    14f,
                    Color.RED
                )
                val paramsOpened = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                }
                openedText.id = idManager.newId
                rl.addView(openedText, paramsOpened)
                // beforeId now refers to the status line, so the title sits below it while keeping
                // its earlier RIGHT_OF rule against the icon.
                titleParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
            }
            rl.addView(title, titleParams)

            linearLayout.addView(rl, params)
        }

        return linearLayout
    }

    /**
     * When history exists or the item is free, the partial-appraisal controls are hidden and so
     * are the contract controls. An active monthly contract hides the contract controls alone. The
     * flag makes sure the contract controls are hidden only once.
     */
    private fun showContractDescAndButton(appraisalHistoryFound: Boolean, itemcdPrice: String, isMonthlyContracted: Boolean) {
        if (appraisalHistoryFound == true || itemcdPrice == "0") {
            findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
            findViewById<ImageButton>(R.id.partlyAppraisalButton).visibility = View.GONE

            if (!iscontractButtonHided) {
                findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
                findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
                iscontractButtonHided = true
            }
        }

        if (isMonthlyContracted && iscontractButtonHided == false) {
            findViewById<TextView>(R.id.contractDescription1).visibility = View.GONE
            findViewById<ImageButton>(R.id.contractButton).visibility = View.GONE
            iscontractButtonHided = true
        }
    }
}
