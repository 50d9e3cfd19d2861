/*
 * Builds the fortune result screen from the selection that the previous screen saved in Realm: a
 * title, the profile or profiles, motif images, the result sub-menus, recommended menus, icon ads
 * and a banner web ad. onCreate reads the selected item and its contents info, then uses the item
 * code, the person count and the "hot" flag to decide which views to hide and which sub-menu
 * bodies to blank. Taps on sub-menus either open the induction screen or start a purchase, whose
 * success callback saves an appraisal history entry and reopens this activity. The back button and
 * the system back key both route by the saved beforeViewName.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.RelativeLayout

import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.anbe.fortune.make.classes.loadImage
import jp.co.cylavik.anbe.fortune.make.classes.makeIconAd
import jp.co.cylavik.anbe.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.anbe.fortune.make.classes.makeSubMenu
import jp.co.cylavik.anbe.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.anbe.fortune.model.realm.SelectedDataParams
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : CustomActivity() {

    // Set at the start of onCreate from realmManager.selectedData; the click lambdas below read
    // realmManager.selectedData again instead of this field.
    private lateinit var selectedDataParams: SelectedDataParams

    // Suppressed because the birthday labels are built by concatenating substrings with the 年/月/日
    // characters.
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        initialize(progressBar)

        // The selected data carries the item code, app code, previous view name and history index
        // that the rest of onCreate depends on.
        selectedDataParams = realmManager.selectedData

        val selectedItemcd = selectedDataParams.itemcd
        val selectedAppCode = selectedDataParams.appCode
        // isPartly is true when the previous view name contains "Partly". It disables the
        // recommend previews and lets the banner-ad branch run even for paid items.
        val isPartly = selectedDataParams.beforeViewName.contains("Partly")

        // This contents info supplies the item code, person count, flags, prices and the
        // "_"-joined recommends list used below.
        val selectedItemcdContentsInfoParams = realmManager.getContentsInfo(selectedAppCode, selectedItemcd)

        // add menu
        val menuTitleLayout = makeMenuTitle(
            spm,
            this,
            idManager,
            selectedItemcdContentsInfoParams,
            Prefix.displaySize.x,
            true,
            true,
            true,
            0,
            0
        ) {

        }
        // The title's click lambda is empty, so tapping the title does nothing here.
        titleRelativeLayout.addView(menuTitleLayout)

        // set selected profile
        var lastProfileParams = realmManager.lastProfile
        // The profile defaults to the last one entered. A history index above -1 means an
        // appraisal history entry was chosen, so that entry's profile is shown. Callers in this
        // file pass -1 to mean "no history".
        if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
            // The !! throws if the history entry points to a profile id that no longer exists.
            lastProfileParams = realmManager.getProfile(appraisalHistoryParams.profileId)!!
        }

        fullName.text = lastProfileParams.fullName
        // The birthday must have at least 8 characters in yyyyMMdd order, or substring throws. For
        // example, "19900415" becomes "1990年04月15日".
        birthday.text = lastProfileParams.birthday.substring(0, 4) + "年" + lastProfileParams.birthday.substring(4, 6) + "月" + lastProfileParams.birthday.substring(6, 8) + "日"
        gender.text = lastProfileParams.gender

        // When no target profile is entered, the fields are cleared rather than left with layout
        // defaults.
        if (CommonMethods.isInputtedTargetProfile(lastProfileParams)) {
            // Target profile is shown only if it has been entered
            targetFullName.text = lastProfileParams.targetFullName
            targetBirthday.text = lastProfileParams.targetBirthday.substring(0, 4) + "年" + lastProfileParams.targetBirthday.substring(4, 6) + "月" + lastProfileParams.targetBirthday.substring(6, 8) + "日"
            targetGender.text = lastProfileParams.targetGender
        } else {
            targetFullName.text = ""
            targetBirthday.text = ""
            targetGender.text = ""
        }

        val resultImageParamsList = realmManager.getResultImage(selectedItemcd)

        // The first matching branch wins. The three fixed free item codes and the two recommend
        // lists come before the person-count fallback.
        if (selectedItemcdContentsInfoParams.itemcd == "free001") {
            profile.visibility = View.GONE
            targetProfile.visibility = View.GONE
        } else if (selectedItemcdContentsInfoParams.itemcd == "free002") {
            motif_title_1.visibility = View.GONE
            motif1_1.visibility = View.GONE
            motif_title_2.visibility = View.GONE
            motif1_2.visibility = View.GONE
            targetProfile.visibility = View.GONE
        } else if (selectedItemcdContentsInfoParams.itemcd == "free003") {
            // first() on the sub-menu results is forced with !!, so free003 needs at least one
            // sub-menu row.
            val resultSubMenuParams = realmManager.getResultSubMenu(selectedItemcdContentsInfoParams.itemcd).first()!!
            resultSubMenuParams.cardId
            motif_title_1.visibility = View.GONE
            motif1_1.visibility = View.GONE
            motif_title_2.visibility = View.GONE
            motif1_2.visibility = View.GONE
            motif_title_3.visibility = View.GONE
            motif2_1.visibility = View.GONE
            motif_title_4.visibility = View.GONE
            motif2_2.visibility = View.GONE
        } else if (Prefix.seeThroughRecommendItemcd.contains(selectedItemcdContentsInfoParams.itemcd)) {    // see through pages
            targetProfile.visibility = View.GONE
        } else if (Prefix.tarotRecommendItemcds.contains(selectedItemcdContentsInfoParams.itemcd)) {    // tarot recommend pages
        } else {
            // Single-person menu: the target profile is always hidden, and the first result image,
            // if any, goes into motif1_1.
            if (selectedItemcdContentsInfoParams.person == "1") {    // 1 person
                if (resultImageParamsList.isEmpty()) {
                    motif_title_2.visibility = View.GONE
                    targetProfile.visibility = View.GONE
                } else {
                    loadImage(this, motif1_1, resultImageParamsList[0]!!.url)
                    targetProfile.visibility = View.GONE
                }
            } else if (selectedItemcdContentsInfoParams.person == "2") {    // 2 persons
                // Two-person menu with no images: every motif title and slot is hidden except
                // motif1_1 and motif2_1. Otherwise the first image goes into motif2_1.
                if (resultImageParamsList.isEmpty()) {
                    motif_title_1.visibility = View.GONE
                    motif_title_2.visibility = View.GONE
                    motif1_2.visibility = View.GONE
                    motif_title_3.visibility = View.GONE
                    motif_title_4.visibility = View.GONE
                    motif2_2.visibility = View.GONE
                } else {
                    loadImage(this, motif2_1, resultImageParamsList[0]!!.url)
                }
            }
        }

        // Failure callback for billingManager.initialize; it only hides the spinner.
        val failPurchase = {
            progressBar.visibility = View.INVISIBLE
        }

        // The first callback records an appraisal history entry under "ABC" for the current item
        // and the newest stored profile. It then opens a fresh ResultActivity and finishes this
        // one so the screen is rebuilt with the new history.
        billingManager.initialize(this, {

            progressBar.visibility = View.INVISIBLE

            val selectedData = realmManager.selectedData
            val lastProfileParams = realmManager.profile
            realmManager.saveAppraisalHistory("ABC", selectedData.itemcd, lastProfileParams.last()!!.id)
            presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
            finish()

        }, failPurchase)

        //通常の契約者であるかを取得
        val monthlyContracted = CommonMethods.isMonthlyContracted(spm)
        //hotフラグを持つメニューかを判定
        val recommend = selectedItemcdContentsInfoParams.flags.contains("hot")

        // Despite its name, this value is used as a boolean: whether this item was already
        // appraised for the shown profile.
        val appraisalHistoryParamsList = realmManager.getAppraisalHistoryFound("ABC", selectedItemcdContentsInfoParams.itemcd, lastProfileParams.id)
        val preResultParamsList = realmManager.getPreResult(selectedItemcd)
        val resultSubMenuParamsList = realmManager.getResultSubMenu(selectedItemcd)

        // Sub-menus and pre-results are paired by the same index, so the pre-result list must be
        // at least as long as the sub-menu list.
        for (idx in 0 until resultSubMenuParamsList.size) {

            val relativeLayout = RelativeLayout(this, null)
            relativeLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)

            val resultSubMenuParams = resultSubMenuParamsList[idx]!!
            val preResultParams = preResultParamsList[idx]!!
            var guidanceText = ""
            // Fields are copied into a new object so the body can be blanked for display without
            // changing resultSubMenuParams.
            val newResultSubMenuParams = ResultSubMenuParams()
            newResultSubMenuParams.id = resultSubMenuParams.id
            newResultSubMenuParams.itemcd = resultSubMenuParams.itemcd
            newResultSubMenuParams.title = resultSubMenuParams.title
            newResultSubMenuParams.body = resultSubMenuParams.body
            newResultSubMenuParams.cardId = resultSubMenuParams.cardId
            newResultSubMenuParams.imageUrl = resultSubMenuParams.imageUrl
            newResultSubMenuParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
            newResultSubMenuParams.imageMarginTop = resultSubMenuParams.imageMarginTop
            newResultSubMenuParams.imageMode = resultSubMenuParams.imageMode
            newResultSubMenuParams.imageWidth = resultSubMenuParams.imageWidth
            newResultSubMenuParams.imageHeight = resultSubMenuParams.imageHeight

            if (recommend) {
                val openedAtDifferenceDays = when {
                    // Only items without a recorded history get a countdown from openedAt.
                    // Otherwise the value is -1, which falls to the else branch below.
                    recommend && !appraisalHistoryParamsList -> {
                        getSubMenuOpenedAtDifferenceDays(preResultParams.openedAt)
                    }
                    else -> -1
                }
                // For example, a difference of 3 gives "3日後公開". A value of 0 or less replaces this
                // with the membership prompt, or with nothing for monthly members.
                guidanceText = openedAtDifferenceDays.toString() + "日後公開"       // days until opened

                when {
                    openedAtDifferenceDays > 0 -> {
                    }
                    else -> {
                        guidanceText = if (monthlyContracted) "" else "月額会員登録で閲覧可能"
                    }
                }

                // Sub-menu id 0, an item already appraised, and the first sub-menu (index 0) all
                // show no guidance. Any guidance that remains hides the body.
                if (resultSubMenuParams.id == 0 || appraisalHistoryParamsList) guidanceText = ""
                if (idx == 0) guidanceText = ""
                // the body stays hidden while a guidance text is shown
                if (guidanceText != "") newResultSubMenuParams.body = ""
            }

            val subMenuLayout = makeSubMenu(
                this, spm, idManager, selectedItemcdContentsInfoParams, preResultParams, newResultSubMenuParams, guidanceText, recommend, isPartly, false
            ) {

                // The visible spinner acts as a busy flag, so repeated taps during a pending
                // action are ignored.
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE

                    // Saving "ResultToResult" makes the back button of the reopened result go to
                    // TopActivity.
                    realmManager.saveSelectedData(selectedAppCode, selectedItemcd, "ResultToResult", -1)

                    // For example, "Item01" with the "recommend" flag, price "300" below oldPrice
                    // "500" and a monthly contract gives "member.item01". Otherwise it gives
                    // "item01". Both prices must parse as integers.
                    var itemcd = if (selectedItemcdContentsInfoParams.flags.contains("recommend") && selectedItemcdContentsInfoParams.price.toInt() < selectedItemcdContentsInfoParams.oldPrice.toInt() && monthlyContracted) {
                        "member." + selectedItemcd.toLowerCase()
                    } else {
                        selectedItemcd.toLowerCase()
                    }

                    // Non-members tapping a locked "hot" sub-menu, or one whose pre-result id is
                    // 1, are sent to the induction screen when the item has no history. Every
                    // other tap starts the purchase.
                    if (recommend && !monthlyContracted && (guidanceText == "月額会員登録で閲覧可能" || preResultParams.id == 1) && !appraisalHistoryParamsList) {
                        presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
                        progressBar.visibility = View.INVISIBLE
                    } else {
                        billingManager.startPurchase(this, itemcd, false)
                    }
                }
            }

            // Each sub-menu gets a fresh id from idManager before being wrapped in its own
            // RelativeLayout.
            subMenuLayout.id = idManager.newId
            relativeLayout.addView(subMenuLayout)
            subMenuLinearLayout.addView(relativeLayout)
        }

        // For example, "a01_b02_c03" yields three recommended item codes, each shown with a title.
        // Only the first two get a preview.
        val recommends = selectedItemcdContentsInfoParams.recommends.split("_")

        for (idx in 0 until recommends.size) {

            val beforeActivityClick = {

                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE

                    // The pre-result for the recommended item is saved first. Only on success is
                    // "ResultRecommend" stored and PreResultActivity opened. Either outcome hides
                    // the spinner.
                    CommonMethods.savePreResult(realmManager, spm, "ABC", recommends[idx], {

                        realmManager.saveSelectedData("ABC", recommends[idx], "ResultRecommend", -1)
                        presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
                        progressBar.visibility = View.INVISIBLE

                    }, {
                        progressBar.visibility = View.INVISIBLE
                    })
                }
            }

            val selectedRecommendItemcdContentsInfoParams = realmManager.getContentsInfo(selectedAppCode, recommends[idx])
            val menuTitleLayout = makeMenuTitle(spm, this, idManager, selectedRecommendItemcdContentsInfoParams, Prefix.displaySize.x, true, false, false, 0, 0, beforeActivityClick)
            recommendLinearLayout.addView(menuTitleLayout)

            // Previews are skipped on partly views. They need at least two entries in both lists,
            // because index 1 is shown.
            if (idx < 2 && !isPartly) {
                val selectedResultSubMenuParamsList = realmManager.getResultSubMenu(recommends[idx])
                val selectedPreResultParamsList = realmManager.getPreResult(recommends[idx])

                if (selectedResultSubMenuParamsList.size > 1 && selectedPreResultParamsList.size > 1) {

                    // The preview shows the entry at index 1 of both lists.
                    val subsubMenuLayout = makeSubMenu(this, spm, idManager, selectedRecommendItemcdContentsInfoParams, selectedPreResultParamsList[1]!!, selectedResultSubMenuParamsList[1]!!, "", false, true, true, beforeActivityClick)
                    recommendLinearLayout.addView(subsubMenuLayout)
                }
            }
        }

        // 上部 アイコン広告表示部分
        val upperAdLinearLayout = makeIconAd(idManager, realmManager, this)
        // The 100-pixel bottom padding keeps the icon ads clear of the content below.
        upperAdLinearLayout.setPadding(0, 0, 0, 100)
        iconAdRelativeLayout.addView(upperAdLinearLayout)

        //バナー広告表示部分
        if (!isPartly && selectedItemcdContentsInfoParams.price != "0") {
            advertising3.visibility = View.GONE
        } else {
            if (spm.showAdFlag == "1") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed content mode exists only from Lollipop on, so older devices skip this
                    // setting. JavaScript is enabled for the ad page.
                    advertising3.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                advertising3.settings.javaScriptEnabled = true
                val advertising3Params = advertising3.layoutParams as RelativeLayout.LayoutParams
                advertising3Params.width = matchParent
                // The width fills the parent, and only the y value of the fitted size is used as
                // the height.
                advertising3Params.height = calculationWebViewFitIncreaseWidth(this, 1.0f, Point(640, 96)).y // 640が広告サイズの幅、96が高さ
                advertising3.layoutParams = advertising3Params

                // randomAdflag picks between ad slots 3 and 6.
                if (spm.randomAdflag == 0) {
                    advertising3.loadUrl(Prefix.advertisingUrl(3))
                } else {
                    advertising3.loadUrl(Prefix.advertisingUrl(6))
                }
                iconAdRelativeLayout.setPadding(0, 0, 0, 100)
            } else {
                advertising3.visibility = View.GONE
            }
        }

        // Routing uses the first contains match in this order on the stored beforeViewName. Names
        // that match no branch just finish this activity.
        backButton.setOnClickListener {
            val selectedData = realmManager.selectedData

            val beforeViewName = selectedData.beforeViewName

            when {
                beforeViewName.contains("MenuList") -> presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                beforeViewName.contains("TopActivity") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                beforeViewName.contains("ResultRecommend") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                beforeViewName.contains("activity.TopActivity") -> presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
                beforeViewName.contains("AdditionalUpdate") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                beforeViewName.contains("ResultToResult") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                else -> finish()
            }
        }

        // Always returns to TopActivity, passing true as the third argument, as the purchase
        // callback does.
        backTopButton.setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }

    // The system back key runs the same routing as the back button, after the default back
    // handling.
    override fun onBackPressed() {
        super.onBackPressed()

        val selectedData = realmManager.selectedData

        val beforeViewName = selectedData.beforeViewName

        when {
            beforeViewName.contains("MenuList") -> presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            beforeViewName.contains("TopActivity") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            beforeViewName.contains("ResultRecommend") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            beforeViewName.contains("activity.TopActivity") -> presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            beforeViewName.contains("AdditionalUpdate") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            beforeViewName.contains("ResultToResult") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            else -> finish()
        }
    }
}
