/*
 * Shows a paid fortune menu's preview screen and lets the user buy or open its result. onCreate
 * reads the selected item and the latest profile from realmManager, draws the price, the profile
 * and the numbered sub-menu list, sets up BillingManager with two callbacks, and wires the
 * buttons. onResume hides the contract prompt and the partial-appraisal options based on the
 * monthly contract, the price fields and the purchase history. touchAppraisalButtonAction checks
 * the profile, then calls saveResultAndRecommendations, and either opens ResultActivity or starts
 * a purchase through billingManager. The lateinit fields set in onCreate are read by onResume and
 * by the button actions, so onCreate must run first.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.getColor
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.anbe.fortune.make.classes.makeText
import jp.co.cylavik.anbe.fortune.model.BillingManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import jp.co.cylavik.anbe.fortune.model.realm.SelectedDataParams
import kotlinx.android.synthetic.main.activity_pre_result.*

class PreResultActivity : CustomActivity() {
    // Set from realmManager in onCreate; every other method reads realmManager.selectedData again
    // instead of this field.
    private var selectedDataParams : SelectedDataParams? = null
    // Becomes true once onResume hides contractDescription1 and contractButton, so later resumes
    // skip both hiding checks.
    var iscontractButtonHided = false
    // Fixed to "ABC" in onCreate and passed as the app code to every realmManager and
    // saveResultAndRecommendations call here.
    lateinit var appCode : String
    // Item code of the selected menu, used for content lookup, purchase history and the purchase
    // sku.
    lateinit var itemcd : String
    lateinit var contentsInfoParams: ContentsInfoParams

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_result)

        val progressBar : ProgressBar = findViewById(R.id.progressBar)
        initialize(progressBar)
        // Stays false when no profile exists; otherwise it is true only if appraisal history holds
        // this item for the latest profile.
        var isPurchase = false
        selectedDataParams = realmManager?.selectedData

        val selectedDataParams = realmManager?.selectedData
        val profileHistory = realmManager?.profile

        appCode = "ABC"
        itemcd = selectedDataParams!!.itemcd

        if (profileHistory!!.size > 0) {
            isPurchase = realmManager!!.getAppraisalHistoryFound(appCode, itemcd, profileHistory.last().id)
        }
        contentsInfoParams = realmManager!!.getContentsInfo(appCode, itemcd)

        val attractiviness = findViewById<TextView>(R.id.attractiviness)
        attractiviness.text = contentsInfoParams.caption
        // A price of "0" skips the whole price block, so free items show only the caption. With
        // price "980" and oldPrice "1200", the screen shows "通常価格 : 1200円" with "会員価格 : 980円"
        // below it. With equal prices, it shows only "980円".
        if (contentsInfoParams.price != "0") {
            val memberPricePrefix = if(contentsInfoParams.oldPrice != contentsInfoParams.price) "会員価格 : " else ""
            val membershipPrice = makeText(this, memberPricePrefix + contentsInfoParams.price + "円", 18.0f, getColor(this, R.color.colorAccent), Point(wrapContent, wrapContent), 0, 0)
            membershipPrice.id = idManager.newId
            val membershipPriceParams = membershipPrice.layoutParams as RelativeLayout.LayoutParams
            membershipPriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            membershipPriceParams.setMargins(0, 0, 50, 0)
            val standardPrice = makeText(this, "通常価格 : " + contentsInfoParams.oldPrice + "円", 18.0f, Color.WHITE, Point(wrapContent, wrapContent), 0, 0)
            standardPrice.id = idManager.newId
            standardPrice.paint.isAntiAlias = true
            // The standard price is added only when the two prices differ, and the member price is
            // then placed below it and left-aligned with it.
            if (contentsInfoParams.price != contentsInfoParams.oldPrice) {
                val standardPriceParams = standardPrice.layoutParams as RelativeLayout.LayoutParams
                standardPriceParams.addRule(RelativeLayout.ALIGN_LEFT, membershipPrice.id)
                attractivinessRelativeLayout.addView(standardPrice, standardPriceParams)
                membershipPriceParams.addRule(RelativeLayout.BELOW, standardPrice.id)
            }
            attractivinessRelativeLayout.addView(membershipPrice, membershipPriceParams)
            // Moves the caption below the member price so the two do not overlap inside
            // attractivinessRelativeLayout.
            val captionParams = findViewById<TextView>(R.id.attractiviness).layoutParams as RelativeLayout.LayoutParams
            captionParams.addRule(RelativeLayout.BELOW, membershipPrice.id)
        }

        val menuTitleRelativeLayout = makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, true, 0, 0) {}
        titleRelativeLayout.addView(menuTitleRelativeLayout)

        val profileParams = profileHistory.last()
        val fullName = findViewById<TextView>(R.id.fullName)
        fullName.text = profileParams.fullName
        val birthday = findViewById<TextView>(R.id.birthday)
        // Expects at least eight characters of year, month and day digits. For example, "19900215"
        // becomes "1990年02月15日". A shorter string makes substring throw.
        birthday.text = "" + profileParams.birthday.substring(0, 4) + "年" + profileParams.birthday.substring(4, 6) + "月" + profileParams.birthday.substring(6, 8) + "日"
        val gender = findViewById<TextView>(R.id.gender)
        gender.text = profileParams.gender
        // The target fields are filled only when isInputtedTargetProfile accepts the profile, and
        // are blanked otherwise.
        if (CommonMethods.isInputtedTargetProfile(profileParams)) {
            val targetFullName = findViewById<TextView>(R.id.targetFullName)
            targetFullName.text = profileParams.targetFullName
            val targetBirthday = findViewById<TextView>(R.id.targetBirthday)
            targetBirthday.text = profileParams.targetBirthday.substring(0, 4) + "年" + profileParams.targetBirthday.substring(4, 6) + "月" + profileParams.targetBirthday.substring(6, 8) + "日"
            val targetGender = findViewById<TextView>(R.id.targetGender)
            targetGender.text = profileParams.targetGender
        } else {
            val targetFullName = findViewById<TextView>(R.id.targetFullName)
            targetFullName.text = ""
            val targetBirthday = findViewById<TextView>(R.id.targetBirthday)
            targetBirthday.text = ""
            val targetGender = findViewById<TextView>(R.id.targetGender)
            targetGender.text = ""
        }

        // Builds one row per pre-result entry: a "1.", "2." … label anchored BELOW
        // idManager.beforeId, and the sub-menu title top-aligned and placed RIGHT_OF that label.
        // "<br>" tags are stripped from each title.
        val preResultDataBeanList = realmManager.getPreResult(itemcd)
        for ((count, s) in preResultDataBeanList.withIndex()) {
            val menuTitle = makeText(this@PreResultActivity, "" + (count + 1) + ".", 16f, getColor(this@PreResultActivity, R.color.preResultTextColor), Point(wrapContent, wrapContent), idManager.beforeId, RelativeLayout.BELOW)
            menuTitle.id = idManager.newId
            subMenuTitleRelativeLayout!!.addView(menuTitle)
            val subMenuTitle = makeText(this@PreResultActivity, s.subMenuTitle.replace("<br>",""), 16f, getColor(this@PreResultActivity, R.color.preResultTextColor), Point(matchParent, wrapContent), idManager.beforeId, RelativeLayout.ALIGN_TOP)
            subMenuTitle.id = idManager.newId
            val layoutParams = subMenuTitle.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.RIGHT_OF, menuTitle.id)
            subMenuTitleRelativeLayout!!.addView(subMenuTitle, layoutParams)
        }

        // The first callback saves appraisal history for the latest profile, hides the spinner,
        // opens ResultActivity and finishes this activity. The second callback only hides the
        // spinner.
        billingManager = BillingManager()
        this@PreResultActivity.billingManager!!.initialize(this@PreResultActivity,
                {
                    val selectedDataParams = realmManager?.selectedData!!
                    val profileParams = realmManager!!.profile
                    realmManager!!.saveAppraisalHistory(appCode, selectedDataParams.itemcd, profileParams.last().id)
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.INVISIBLE
                    presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, ResultActivity::class.java), true, "right")
                    finish()
                },
                {
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.INVISIBLE
                })

        // Passes beforeViewName plus "PreResult". The string has no "Partly", so
        // touchAppraisalButtonAction takes the full path with the purchase check.
        val appraisalButton = findViewById<ImageButton>(R.id.preResultAppraisalButton)
        appraisalButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectedDataParams = realmManager?.selectedData!!
                touchAppraisalButtonAction(selectedDataParams.beforeViewName + "PreResult")
            }
        })

        // The "Partly" in this string sends touchAppraisalButtonAction down the branch that opens
        // ResultActivity without a purchase or a history save.
        val appraisalPartlyButton = findViewById<ImageButton>(R.id.preResultAppraisalPartlyButton)
        appraisalPartlyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectedDataParams = realmManager?.selectedData!!
                touchAppraisalButtonAction(selectedDataParams.beforeViewName + "Partly + PreResult")
            }
        })

        val profileChangeButton = findViewById<ImageButton>(R.id.preResultProfileChangeButton)
        profileChangeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectedDataParams = realmManager.selectedData
                // Stores the selection with position 0 and this screen's suffix before
                // RegisterActivity opens.
                realmManager.saveSelectedData("ABC", itemcd, selectedDataParams.beforeViewName + "PreResult", 0)
                presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, RegisterActivity::class.java), false, "right")
            }
        })

        val contractButton = findViewById<ImageButton>(R.id.contractButton)
        contractButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, InductionActivity::class.java), false, "right")
            }
        })

        val backButton = findViewById<Button>(R.id.backButton)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectedDataParams = realmManager.selectedData
                // Picks the destination by substring of the stored beforeViewName. "MenuList" is
                // checked before "TopActivity", and any other value just finishes this screen.
                if (selectedDataParams.beforeViewName.contains("MenuList")) {
                    presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, MenuListActivity::class.java), false, "right")
                } else if (selectedDataParams.beforeViewName.contains("TopActivity")) {
                    presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, TopActivity::class.java), false, "right")
                } else {
                    finish()
                }
            }
        })

        val backTopButton = findViewById<Button>(R.id.backTopButton)
        backTopButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presentNextActivity(this@PreResultActivity, Intent(this@PreResultActivity, TopActivity::class.java), true, "right")
            }
        })

        // An item that was already bought, or one that is free, has no partial-appraisal offer, so
        // the partial button and contractDescription2 are hidden.
        if (isPurchase || contentsInfoParams!!.price == "0") {
            findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
            findViewById<ImageButton>(R.id.preResultAppraisalPartlyButton).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed runs first, then the same beforeViewName routing as the back button.
        super.onBackPressed()
        val selectedDataParams = realmManager.selectedData
        if (selectedDataParams.beforeViewName.contains("MenuList")) {
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        } else if (selectedDataParams.beforeViewName.contains("TopActivity")) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The contract prompt is hidden for users with a monthly contract, or when price equals
        // oldPrice (no member discount to advertise). iscontractButtonHided stops these checks
        // once the prompt is hidden.
        val isContracted = CommonMethods.isMonthlyContracted(spm)
        if (!iscontractButtonHided && isContracted) {
            val contractDescription1 = findViewById<TextView>(R.id.contractDescription1)
            contractDescription1.visibility = View.GONE
            val contractButton = findViewById<ImageButton>(R.id.contractButton)
            contractButton.visibility = View.GONE
            iscontractButtonHided = true
        }
        if (!iscontractButtonHided) {
            if (contentsInfoParams!!.price == contentsInfoParams!!.oldPrice) {
                val contractDescription1 = findViewById<TextView>(R.id.contractDescription1)
                contractDescription1.visibility = View.GONE
                val contractButton = findViewById<ImageButton>(R.id.contractButton)
                contractButton.visibility = View.GONE
                iscontractButtonHided = true
            }
        }

        // contractDescription2 is removed from the layout, not just hidden, for "special" items
        // and for free items.
        if (contentsInfoParams!!.flags.contains("special") != true) {
            if (contentsInfoParams!!.price == "0") {
                val layout = findViewById<ConstraintLayout>(R.id.firstConstraintLayout)
                val contractDescription2 = findViewById<TextView>(R.id.contractDescription2)
                layout.removeView(contractDescription2)
            }
        } else {
            val layout = findViewById<ConstraintLayout>(R.id.firstConstraintLayout)
            val contractDescription2 = findViewById<TextView>(R.id.contractDescription2)
            layout.removeView(contractDescription2)
        }

        // Purchase history is checked again on every resume, so a purchase made elsewhere hides
        // the partial options. Any exception here is logged and closes the activity.
        try {
            val profile = realmManager!!.profile
            val profileListSize = profile.size
            var isPurchase = false
            if (profileListSize > 0) {
                isPurchase = realmManager!!.getAppraisalHistoryFound(appCode, itemcd, profile.last().id)
            }
            if (isPurchase) {
                findViewById<TextView>(R.id.contractDescription2).visibility = View.GONE
                findViewById<ImageButton>(R.id.preResultAppraisalPartlyButton).visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.d("PreResult#onResume", e.toString())
            finish()
        }

    }

    // The beforeViewName argument both chooses the branch (a "Partly" substring) and is stored
    // with saveSelectedData before the next screen opens.
    fun touchAppraisalButtonAction(beforeViewName : String) {
        // -1 is saved as the selected position on every path from here.
        val selectedPos = -1
        val contentsInfoParams = realmManager!!.getContentsInfo(appCode, itemcd)
        val profile = realmManager?.profile
        val profileParams = profile!!.last()
        var isPurchase = false
        // isPurchase stays false when the profile list is empty. That case goes to the first alert
        // below.
        if (profile!!.size > 0) {
            isPurchase = realmManager!!.getAppraisalHistoryFound(appCode, itemcd, profile!!.last().id)!!
        }
        // Branches in order: with no profile, an alert offers registration; a two-person menu
        // (person == "2") with no target profile gets a different alert. Only when both checks
        // pass does the result request run.
        if (profile!!.size == 0) {
            showAlertDialog(this, "プロフィールが登録されていません。", "OKを押すとプロフィール登録画面へ移動します。", "OK", {
                realmManager!!.saveSelectedData(appCode, itemcd, beforeViewName + " - PreResult", selectedPos)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            })
        } else if (!CommonMethods.isInputtedTargetProfile(profileParams) && contentsInfoParams.person == "2") {
            showAlertDialog(this, "プロフィール情報が不足しています。", "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK", {
                realmManager!!.saveSelectedData(appCode, itemcd, beforeViewName + " - PreResult", selectedPos)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
            })
        } else {
            // A visible progress bar means a request is already running, so repeated taps while it
            // runs do nothing.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
                if (beforeViewName.contains("Partly")) {
                    // Partial path: after saveResultAndRecommendations succeeds, it saves the
                    // selection and opens ResultActivity. It saves no appraisal history and starts
                    // no purchase. On failure it shows connectionError, whose callback hides the
                    // spinner.
                    saveResultAndRecommendations(appCode, contentsInfoParams, profileParams,
                            {
                                progressBar.visibility = View.INVISIBLE
                                realmManager!!.saveSelectedData(appCode, itemcd, beforeViewName, selectedPos)
                                presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                            },
                            {
                                connectionError(this, {
                                    progressBar.visibility = View.INVISIBLE
                                })
                            })
                } else {
                    saveResultAndRecommendations(appCode, contentsInfoParams, profileParams,
                            {
                                // isPurchase and the price were captured before the request.
                                // Bought or free items record history and go straight to
                                // ResultActivity, and everything else starts a purchase.
                                if (isPurchase!! || contentsInfoParams!!.price == "0") {
                                    progressBar.visibility = View.INVISIBLE
                                    realmManager!!.saveSelectedData(appCode, itemcd, beforeViewName, selectedPos)
                                    realmManager!!.saveAppraisalHistory(appCode, itemcd, profile!!.last().id)
                                    presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                                } else {
                                    val isContracted = CommonMethods.isMonthlyContracted(spm)
                                    // Both prices must parse as integers, or parseInt throws. For
                                    // example, price "980", oldPrice "1200", a contracted user and
                                    // itemcd "ABC01" give sku "member.abc01"; without the contract
                                    // or the discount, the sku is "abc01".
                                    val sku =
                                            if (Integer.parseInt(contentsInfoParams!!.price) < Integer.parseInt(contentsInfoParams!!.oldPrice) && isContracted)
                                                "member." + itemcd.toLowerCase()
                                            else
                                                itemcd.toLowerCase()
                                    // The selection is saved before startPurchase, and the spinner
                                    // stays visible until a billing callback set in onCreate hides
                                    // it.
                                    realmManager!!.saveSelectedData(appCode, itemcd, beforeViewName, selectedPos)
                                    billingManager!!.startPurchase(this, sku, false)
                                }
                            },
                            {
                                connectionError(this, {
                                    progressBar.visibility = View.INVISIBLE
                                })
                            })
                }
            }
        }
    }
}
