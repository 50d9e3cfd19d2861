/*
 * Builds the app's scrolling top screen and wires its drawer, header and footer buttons to the
 * other activities. onCreate reads menu records through realmManager and flags in spm, and filters
 * most sections with checkMenuReleased. It then fills the sections in order: first-visit sub
 * menus, free, new, concerns, additional updates, special, recommended animation, ranking, premium
 * tabs, categories and ads. Several sections stop after a few entries and add a "続きを見る" button,
 * which stores a category in spm.shownMenuListCategory before opening MenuListActivity. Menu taps
 * go through sendPreResult or sendResult, and sendResult drops a tap while the progress bar shows.
 * Each onStart checks for newly released menus, then for the one-time review request, then for
 * new-app info.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import io.realm.RealmResults
import io.realm.Sort
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.Prefix.Companion.advertisingUrl
import jp.co.cylavik.anbe.fortune.Prefix.Companion.displaySize
import jp.co.cylavik.anbe.fortune.Prefix.Companion.gifMenuFirstText
import jp.co.cylavik.anbe.fortune.Prefix.Companion.gifMenuSecondText
import jp.co.cylavik.anbe.fortune.Prefix.Companion.seeThroughRecommendItemcd
import jp.co.cylavik.anbe.fortune.Prefix.Companion.tarotRecommendItemcds
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.anbe.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.anbe.fortune.make.classes.makeImage
import jp.co.cylavik.anbe.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.anbe.fortune.make.classes.makeSubMenu
import jp.co.cylavik.anbe.fortune.make.classes.makeText
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import jp.co.cylavik.anbe.fortune.model.realm.SelectedDataParams
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_top.*
import kotlinx.android.synthetic.main.activity_top.view.*

class TopActivity : CustomActivity() {
    // View ids of the category heading images, added in menuCategories order while onCreate builds
    // the category section. It starts empty, so it holds ids only after onCreate has run.
    var categoryTitleViewIds = arrayListOf<Int>()
    // Category names matched against the category field. Each name's index also picks its heading
    // image, from top_tab_category_title0 for the first to top_tab_category_title12 for the last,
    // so reordering this list changes which image heads which category.
    private val menuCategories = listOf("あの人の気持ち",
            "2人の宿縁",
            "人生",
            "結婚",
            "片想い",
            "不倫",
            "仕事",
            "金運",
            "出会い",
            "復縁",
            "官能",
            "恋の行方",
            "苦しい恋")
    // Assigned only in the first-visit branch of onCreate. When spm.isFirstTopShown was already
    // true it is never set, and reading it would throw.
    private lateinit var selectedDataParams: SelectedDataParams

    // Silences the lint warning for text built by concatenation, such as the date labels and
    // notice texts set below.
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)
        // Looked up before initialize so that the same bar can be passed to it; sendResult finds
        // it again later by id.
        val progressBar: ProgressBar = findViewById(R.id.progressBar)

        initialize(progressBar)
        val navigationContractDescription: TextView = findViewById(R.id.navigationContractDescription)
        // onResume sets this text again, so it reflects changes made on other screens when the
        // user comes back.
        navigationContractDescription.text = CommonMethods.getMonthlyContractDateToString(spm)

        // The drawer opens from the end edge. Each drawer entry below closes it before leaving or
        // scrolling, so it is not left open on return.
        findViewById<Button>(R.id.topBarNavigationButton).setOnClickListener {
            drawer.openDrawer(GravityCompat.END)
        }

        // The update button and the back key both go to LaunchActivity with the "right"
        // transition.
        findViewById<Button>(R.id.topBarUpdateButton).setOnClickListener {
            presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
        }

        findViewById<Button>(R.id.naviCloseButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
        }

        findViewById<TextView>(R.id.fortuneTellerButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "right")
        }

        findViewById<TextView>(R.id.divinationIntroductionButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "right")
        }

        findViewById<TextView>(R.id.profileButton).setOnClickListener {
            // Only this drawer entry clears the saved selection before opening RegisterActivity;
            // the body image button for the same screen does not.
            realmManager.saveSelectedData("ABC", "", "", -1)
            drawer.closeDrawer(GravityCompat.END)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }

        findViewById<TextView>(R.id.appraisalHistoryButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "right")
        }

        findViewById<TextView>(R.id.fortuneAppNaviButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "right")
        }

        // The image buttons in the page body open the same screens as the drawer entries. They
        // pass "left" instead of "right" to presentNextActivity and do not touch the drawer.
        findViewById<ImageView>(R.id.topVariousTellerInfoButton).setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "left")
        }

        findViewById<ImageView>(R.id.topVariousTelingInfoButton).setOnClickListener {
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "left")
        }

        findViewById<ImageView>(R.id.topVariousAppraisalHistoryButton).setOnClickListener {
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "left")
        }

        findViewById<ImageView>(R.id.topVariousProfileButton).setOnClickListener {
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "left")
        }

        findViewById<ImageView>(R.id.topVariousOsusumeButton).setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "left")
        }

        findViewById<TextView>(R.id.faqButton).setOnClickListener {
            presentNextActivity(this, Intent(this, QuestionsActivity::class.java), false, "left")
        }

        findViewById<TextView>(R.id.termsButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TermsActivity::class.java), false, "left")
        }

        findViewById<TextView>(R.id.specifiedButton).setOnClickListener {
            presentNextActivity(this, Intent(this, SpecifiedCommerceActivity::class.java), false, "left")
        }

        findViewById<TextView>(R.id.contactUsButton).setOnClickListener {
            // ACTION_SENDTO with a mailto: data URI is handled only by mail apps. The body
            // template's <description> placeholder is replaced with the device name and OS
            // release, so the user need not type them.
            val mail = Intent()
            mail.action = Intent.ACTION_SENDTO
            mail.type = "text/plain"
            mail.data = Uri.parse("mailto:info@mail.example")

            var description = " 【" + Build.DEVICE + "】　Android " + Build.VERSION.RELEASE
            mail.putExtra(Intent.EXTRA_SUBJECT, "問い合わせ：AnbeFortune")
            mail.putExtra(Intent.EXTRA_TEXT, ("平素は大阪人気占いをご愛顧いただき誠にありがとうございます。\n" +
                    "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                    "◆端末情報：<description>\n" +
                    "◆メニュー名：\n" +
                    "◆お名前：\n" +
                    "◆お問い合わせ内容：\n\n\n")
                    .replace("<description>", description))
            startActivity(mail)
        }

        findViewById<TextView>(R.id.navigationTopButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            // Each section entry scrolls to the y position of its section view, read at tap time,
            // so it follows layout changes such as removed notice or ad views.
            scrollView.smoothScrollTo(0, 0)
        }

        findViewById<TextView>(R.id.navigationNewButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topNewMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationOnayamiButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topOnayami.y.toInt())
        }

        findViewById<TextView>(R.id.navigationFreeMenusButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topFreeMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationAdditionalUpdateButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topAdditionalUpdateMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationSpecialButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topSpecialMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationTarotButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topTarotMain.y.toInt())
        }

        findViewById<TextView>(R.id.navigationSeeThroughButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topSeeThroughMain.y.toInt())
        }

        findViewById<TextView>(R.id.navigationRankingButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topRankingMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationPremiumButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topPremiumMenu.y.toInt())
        }

        findViewById<TextView>(R.id.navigationCategoryButton).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, topCategoryMenu.y.toInt())
        }

        findViewById<ImageView>(R.id.topBarTitle).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            scrollView.smoothScrollTo(0, 0)
        }

        // カテゴリーメニュー選択時の処理
        for (i in 0..(naviCategoryList.childCount - 1)) {
            // Every child of naviCategoryList gets its own CategoryClickListener, so entries added
            // to that list in the layout need no code change here.
            naviCategoryList.getChildAt(i).setOnClickListener(CategoryClickListener(this))
        }

        // Profiles are read once and captured by the menu tap lambdas. The last element supplies
        // the profile id for every appraisal-history lookup below, and an empty result makes those
        // lookups false.
        val profileDatas = realmManager.profile

        // This block runs only until spm.isFirstTopShown is set at its end. The free002 sub menus
        // are therefore built on the first top screen ever shown, and the first-visit views are
        // hidden on every later creation.
        if (!spm.isFirstTopShown) {
            selectedDataParams = realmManager.selectedData
            // A selection whose beforeViewName contains "Partly" makes the first-visit sub menus
            // show as a trial, as on the result screen.
            val isPurchased = selectedDataParams.beforeViewName.contains("Partly")

            val firstTopContentsInfo = realmManager.getContentsInfo("ABC", "free002")

            // The three true flags and the two zeros (no anchor id, no layout rule) configure this
            // title. NoOpAction gives the title no tap action, since the sub menus below carry
            // their own buttons.
            val firstTopTitle: RelativeLayout = makeMenuTitle(
                spm,
                this,
                idManager,
                firstTopContentsInfo,
                displaySize.x,
                true,
                true,
                true,
                0,
                0,
                NoOpAction)

            titleRelativeLayout.addView(firstTopTitle)

            realmManager.lastProfile
            val targetProfileParams: ProfileParams?

            if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
                // 鑑定履歴が選択されている場合はそのプロフィールを読み込む
                val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
                targetProfileParams = realmManager.getProfile(appraisalHistoryParams.profileId)!!
            }

            // Pre-results and sub menus of free002 are paired by index. The pre-result list must
            // be at least as long as the sub menu list, or firstTopPreResult[i]!! fails.
            val firstTopPreResult = realmManager.getPreResult("free002")
            val firstTopSubMenuData = realmManager.getResultSubMenu("free002")

            // One wrapper layout is built per sub menu. Every row's next button sends the
            // pre-result for free002 itself, whichever row it sits in.
            for (i in 0..(firstTopSubMenuData.size - 1)) {
                val subMenuRelativeLayout = RelativeLayout(this, null)
                subMenuRelativeLayout.apply {
                    layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
                }

                val subMenu: View = makeSubMenu(
                    context = this,
                    spm = spm,
                    idManager = idManager,
                    contentsInfoParams = firstTopContentsInfo,
                    preResultParams = firstTopPreResult[i]!!,
                    resultSubMenuParams = firstTopSubMenuData[i]!!,
                    guidanceText = "",
                    isAdditionalUpdateMenu = false,
                    isTrial = isPurchased,
                    isRecommend = false,
                    seeNextButtonAction = { sendPreResult(firstTopContentsInfo.itemcd, profileDatas) })

                // Each sub menu view takes a fresh id from idManager, so ids stay unique among the
                // views it hands out.
                subMenu.id = idManager.newId
                subMenuRelativeLayout.addView(subMenu)

                subMenuLinearLayout.addView(subMenuRelativeLayout)
            }
            spm.isFirstTopShown = true

        } else {
            // On later visits the three first-visit views are hidden with GONE, so they take no
            // space.
            mainLinearLayout.firstTopImg.visibility = View.GONE
            mainLinearLayout.motif_title_1.visibility = View.GONE
            mainLinearLayout.motif1_8.visibility = View.GONE
        }

        // 無料メニュー
        val freeMenuDatas = realmManager.getResultSubMenu("free001")
        // The daily text needs at least one free001 sub menu, because element 0 is read with !!
        // below.
        val noticeFreeMenuDatas = realmManager.getResultSubMenu("free001")

        // The preview text and its link both open the full free001 result through sendResult,
        // which ignores the tap while the progress bar shows.
        topDailyText.setOnClickListener {
            sendResult("free001", profileDatas)
        }
        topDailyShowNext.setOnClickListener {
            sendResult("free001", profileDatas)
        }

        // Bodies longer than 80 characters show their first 80. Shorter ones show 80 percent, so a
        // 50-character body shows 40, and "..." is appended in both cases. An empty body shows
        // only "...".
        var previewLength = 80
        if (noticeFreeMenuDatas[0]!!.body.length <= 80) {
            previewLength = (noticeFreeMenuDatas[0]!!.body.length * 0.8).toInt()
        }
        topDailyText.text = noticeFreeMenuDatas[0]!!.body.substring( 0 , previewLength) + "..."
        topDailyShowNext.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Text size is scaled against a 1080px-wide screen. At 1080 wide: 15 * 1.0 * 1 = 15. At
        // 720 wide: 21 * 0.667 ≈ 14.
        val size = displaySize.x / 1080f
        val textSize :Float
        // Narrow screens get larger base sizes because size then shrinks them again. At 480 wide:
        // 25 * 0.444 ≈ 11.1.
        if (displaySize.x < 400) {
            textSize = 30f
        } else if (displaySize.x < 600) {
            textSize = 25f
        } else if (displaySize.x < 800) {
            textSize = 21f
        } else if (Build.MODEL == "SCV46") {
            textSize = 21f
        } else if (displaySize.x < 900) {
            textSize = 15f
        } else if (displaySize.x < 1000) {
            textSize = 15f
        } else if (displaySize.x < 1100) {
            textSize = 15f
        } else {
            textSize = 12f
        }
        // Widths above 2000 are damped by 0.8. At 2160 wide: 12 * 2.0 * 0.8 = 19.2.
        val wideScreenScale = if (displaySize.x > 2000) 0.8f else 1f
        topDailyText.setTextSize(textSize * size * wideScreenScale)

        val freeMenuContentList : ArrayList<String> = arrayListOf()
        // 公開予定の無料メニュー
        val checkReleasedFreeMenus = realmManager.getContentsInfoQuery("ABC").contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.ASCENDING)

        // Unreleased free menus are collected in ascending orderNum. The notices below read from
        // the end of this list, so they show the highest orderNum first.
        checkReleasedFreeMenus.forEach {
            if (!checkMenuReleased(it)) {
                freeMenuContentList.add(it.itemcd)
            }
        }

        // With no upcoming menus, both notice rows and the whole notice section are removed. With
        // one, the second row is removed. With two or more, both rows are filled from the last two
        // entries.
        if (freeMenuContentList.size > 0) {
            val contentsInfoParams = realmManager.getContentsInfo("ABC", freeMenuContentList[freeMenuContentList.size - 1])
            noticeFreeMenu1Notice.text = noticeDateFormatter(contentsInfoParams) + "公開予定"
            // Both cases of the <br> tag become line breaks, so names stored with HTML breaks wrap
            // in the TextView.
            noticeFreeMenu1Text.text = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")
            if (freeMenuContentList.size > 1) {
                val contentsInfoParams2 = realmManager.getContentsInfo("ABC", freeMenuContentList[freeMenuContentList.size - 2])
                noticeFreeMenu2Notice.text = noticeDateFormatter(contentsInfoParams2) + "公開予定"
                noticeFreeMenu2Text.text = contentsInfoParams2.name.replace("<br>", "\n").replace("<BR>", "\n")
            } else {
                noticeFreeMenuMenuBackgroundCenter.removeView(noticeFreeMenu2)
            }
        } else {
            noticeFreeMenuMenuBackgroundCenter.removeView(noticeFreeMenu1)
            noticeFreeMenuMenuBackgroundCenter.removeView(noticeFreeMenu2)
            mainLinearLayout.removeView(noticeFreeMenu)
        }

        // One handler serves both basic-fortune buttons, and each click class gets that same
        // instance with the same profile results.
        val freeBasicHandler = FreeBasicHandler(this, profileDatas)

        topFreeBasicFortuneButton1.setOnClickListener(FreeBasicFortuneClick1(freeBasicHandler))
        topFreeBasicFortuneButton2.setOnClickListener(FreeBasicFortuneClick2(freeBasicHandler))

        // This loop reuses the sorted results of the notice query, so released free menus appear
        // in ascending orderNum.
        for (contentsInfo in checkReleasedFreeMenus) {
            // 基本占い・タロット・透視のおすすめは一覧に含めない
            if ("free001" == contentsInfo.itemcd ||
                "free001" == contentsInfo.itemcd ||
                "free002" == contentsInfo.itemcd ||
                "free003" == contentsInfo.itemcd ||
                tarotRecommendItemcds.contains(contentsInfo.itemcd) ||
                seeThroughRecommendItemcd.contains(contentsInfo.itemcd)) continue

            // 公開日判定
            if (!checkMenuReleased(contentsInfo)) continue

            // False when no profile is stored. Otherwise it checks the history for this menu under
            // the id of the last profile in the results.
            val appraisalHistoryFound = if (profileDatas.size > 0) {
                realmManager.getAppraisalHistoryFound("ABC", contentsInfo.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }
            val menuTitleRelativeLayout = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfo,
                displaySize.x,
                true,
                appraisalHistoryFound,
                false,
                0,
                0,
                freeMenuTitleClick(this, contentsInfo, profileDatas))

            topFreeMenuList.addView(menuTitleRelativeLayout)

            // The count covers every child of the list. Once it holds five, the show-more button
            // is appended and the loop stops; the button opens MenuListActivity with the "free"
            // category.
            if (topFreeMenuList.childCount >= 5) {
                val showNextButton = createShowNextButton {
                    spm.shownMenuListCategory = "free"
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }

                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), wrapContent)
                layoutParams.gravity = Gravity.CENTER
                layoutParams.topMargin = convertDpToPixel(this, 5f)

                topFreeMenuList.addView(showNextButton, layoutParams)

                break
            }
        }

        // 最新
        val newMenuDatas = realmManager.getContentsInfo("ABC").sort("openedAt", Sort.DESCENDING)

        // Menus are sorted newest opening first, and unreleased ones are skipped, so future-dated
        // records do not appear here.
        for (i in newMenuDatas) {
            // 公開日判定
            if (!checkMenuReleased(i)) continue

            val appraisalHistoryFound = if (profileDatas.size > 0) {
                realmManager.getAppraisalHistoryFound("ABC", i.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }

            val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            // openedAt must have at least 19 characters in the form yyyy-MM-ddTHH:mm:ss. Only the
            // first 19 are kept, which drops any offset or fraction, and the T becomes a space to
            // match the pattern.
            val parseOpenedAt = i.openedAt.substring(0, 19).replace("T", " ")
            // The text is read as Tokyo time, and the Tokyo calendar splits it into fields.
            openedAtCalendar.time = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(parseOpenedAt)

            val y = openedAtCalendar.get(Calendar.YEAR).toString() + "年"
            // Calendar.MONTH counts from 0, hence the +1 for the label.
            val m = (openedAtCalendar.get(Calendar.MONTH) + 1).toString() + "月"
            val d = openedAtCalendar.get(Calendar.DATE).toString() + "日"

            val newMenuDate = makeText(this, y + m + d + "公開【new】", 14f, Color.WHITE)
            val margin = convertDpToPixel(this, 5f)
            val sideMargin = convertDpToPixel(this, 20f)

            // Each released menu adds two children, a date label and a title. The limit of ten
            // below is therefore reached after five menus when the container starts empty.
            topNewMenuBackgroundCenter.addView(newMenuDate)
            (newMenuDate.layoutParams as LinearLayout.LayoutParams).setMargins(sideMargin, margin, margin, margin)

            val menuTitleRelativeLayout = makeMenuTitle(
                spm,
                this,
                idManager,
                i,
                displaySize.x,
                true,
                appraisalHistoryFound,
                false,
                0,
                0,
                {
                    sendPreResult(i.itemcd, profileDatas)
                })

            topNewMenuBackgroundCenter.addView(menuTitleRelativeLayout)

            if (topNewMenuBackgroundCenter.childCount >= 10) break
        }

        // お悩み
        (topOnayamiButton1.layoutParams as RelativeLayout.LayoutParams).let {
            // Margins scale with screen width. At 1080 wide the first button gets an 86 px end
            // margin and a 356 px top margin, and the next two get 54 px top margins.
            it.marginEnd = (displaySize.x * 0.08).toInt()
            it.topMargin = (displaySize.x * 0.33).toInt()
        }

        (topOnayamiButton2.layoutParams as RelativeLayout.LayoutParams).let {
            it.marginEnd = (displaySize.x * 0.08).toInt()
            it.topMargin = (displaySize.x * 0.05).toInt()
        }

        (topOnayamiButton3.layoutParams as RelativeLayout.LayoutParams).let {
            it.marginEnd = (displaySize.x * 0.08).toInt()
            it.topMargin = (displaySize.x * 0.05).toInt()
        }

        (topOnayamiRefleshButton.layoutParams as RelativeLayout.LayoutParams).let {
            // The refresh button sits further in, at 13 percent of the width: 140 px at 1080 wide.
            it.marginEnd = (displaySize.x * 0.13).toInt()
            it.topMargin = (displaySize.x * 0.05).toInt()
        }

        val contentsInfoParams = realmManager.getContentsInfo("ABO")
        // These Ref boxes are shared between the updater and the click listeners. The updater
        // writes the chosen menus into groupListForMenu.element, and the listeners read it at tap
        // time, so after a refresh the three buttons follow the new list.
        val onayamiMenusShown = Ref.BooleanRef()
        val groupListForMenu = Ref.ObjectRef<ArrayList<ContentsInfoParams>>()
        groupListForMenu.element = arrayListOf()
        val changeMenuList = OnayamiUpdater(this, onayamiMenusShown, groupListForMenu, contentsInfoParams)
        // The updater runs once now, so the list is filled before any button can be tapped. The
        // refresh button runs the same instance again.
        changeMenuList()
        topOnayamiRefleshButton.setOnClickListener(OnayamiRefreshClick(changeMenuList))

        // Indices 0 to 2 need the updater to have stored at least three menus; with fewer, the tap
        // throws an index error.
        topOnayamiButton1.setOnClickListener {
            sendPreResult(groupListForMenu.element[0].itemcd, profileDatas)
        }
        topOnayamiButton2.setOnClickListener {
            sendPreResult(groupListForMenu.element[1].itemcd, profileDatas)
        }
        topOnayamiButton3.setOnClickListener {
            sendPreResult(groupListForMenu.element[2].itemcd, profileDatas)
        }

        // 追加更新
        val additionalUpdateDatas = realmManager.getContentsInfoQuery("ABC").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
        // Sub menu icons are square at 5 percent of the width (54 px at 1080 wide), with an equal
        // start margin.
        val additionalUpdateSubMenuIconSize = (displaySize.x * 0.05).toInt()
        // counter counts the titles added to this section. limit counts the menus that also got a
        // sub menu block.
        var limit = 0
        var counter = 0

        for (i in 0..(additionalUpdateDatas.size - 1)) {
            // Menus whose price is exactly "0" are left out of this section.
            if (additionalUpdateDatas[i]!!.price == "0") {
                continue
            }

            // 公開日判定
            if (!checkMenuReleased(additionalUpdateDatas[i]!!)) {
                continue
            }

            val appraisalHistoryFound = if (profileDatas.size > 0) {
                realmManager.getAppraisalHistoryFound("ABC", additionalUpdateDatas[i]!!.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }
            val menuTitleRelativeLayout = makeMenuTitle(
                spm,
                this,
                idManager,
                additionalUpdateDatas[i]!!,
                displaySize.x,
                true,
                appraisalHistoryFound,
                false,
                0,
                0,
                {
                    sendPreResult(additionalUpdateDatas[i]!!.itemcd, profileDatas)
                })

            topAdditionalUpdateMenuBackgroundCenter.addView(menuTitleRelativeLayout)

            counter += 1
            // On the fifth title the show-more button is added for the "additional" list. The loop
            // then stops before the sub menu step.
            if (counter >= 5) {
                val showNextButton = createShowNextButton {
                    spm.shownMenuListCategory = "additional"
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }

                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), wrapContent)
                layoutParams.gravity = Gravity.CENTER
                layoutParams.topMargin = convertDpToPixel(this, 20f)

                topAdditionalUpdateMenuBackgroundCenter.addView(showNextButton, layoutParams)

                break
            }

            // サブメニューは先頭2件のみ表示
            if (limit <= 1) {
                // Builds one row per pre-result: an icon, an optional red status line and the sub
                // menu title. Only the first row gets a 20 dp top margin.
                val preResult = realmManager.getPreResult(additionalUpdateDatas[i]!!.itemcd)
                val subMenuLinearLayout = LinearLayout(this, null)
                subMenuLinearLayout.orientation = LinearLayout.VERTICAL

                for (ii in 0..(preResult.size - 1)) {
                    val subMenuRelativeLayout = RelativeLayout(this, null)
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    if (ii == 0) {
                        layoutParams.topMargin = convertDpToPixel(this, 20f)
                    }

                    val subMenuIcon = ImageView(this, null)
                    subMenuIcon.apply {
                        adjustViewBounds = true
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.top_additional_update_sub_menu_icon)

                        id = idManager.newId
                    }

                    val baseSubMenuIconLayoutParams = RelativeLayout.LayoutParams(additionalUpdateSubMenuIconSize, additionalUpdateSubMenuIconSize)
                    baseSubMenuIconLayoutParams.marginStart = additionalUpdateSubMenuIconSize

                    subMenuRelativeLayout.addView(subMenuIcon, baseSubMenuIconLayoutParams)

                    // A positive day count gives "N日後公開", so 3 becomes "3日後公開". Zero or less gives
                    // the membership prompt to users without a monthly contract and an empty text
                    // to contracted users.
                    val subMenuOpenedAtDifferenceDays = getSubMenuOpenedAtDifferenceDays(preResult[ii]!!.openedAt)

                    var subMenuOpenedAtDifferenceDaysText = if (subMenuOpenedAtDifferenceDays > 0) {
                        subMenuOpenedAtDifferenceDays.toString() + "日後公開"
                    } else {
                        if (!CommonMethods.isMonthlyContracted(spm)) {
                            "月額会員登録で閲覧可能"
                        } else {
                            ""
                        }
                    }

                    val subMenuTitleTextView = makeText(this, preResult[ii]!!.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE)
                    val baseSubMenuTitleTextViewLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    // Order matters here. The RIGHT_OF rule reads idManager.beforeId right after
                    // the icon was given newId. If the red line is added, it takes another newId,
                    // and the title's BELOW rule reads beforeId after that.
                    baseSubMenuTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                    baseSubMenuTitleTextViewLayoutParams.bottomMargin = convertDpToPixel(this, 10f)

                    // The red line appears only when there is text and the last profile has no
                    // appraisal history for this menu. Otherwise the title sits at the top of the
                    // row.
                    if (subMenuOpenedAtDifferenceDaysText != "" && !appraisalHistoryFound) {
                        val subMenuOpenedAtDifferenceDaysTextView = makeText(this, subMenuOpenedAtDifferenceDaysText, 14f, Color.RED)

                        val differenceLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        differenceLayoutParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)

                        subMenuOpenedAtDifferenceDaysTextView.id = idManager.newId
                        subMenuRelativeLayout.addView(subMenuOpenedAtDifferenceDaysTextView, differenceLayoutParams)

                        baseSubMenuTitleTextViewLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
                    }

                    subMenuRelativeLayout.addView(subMenuTitleTextView, baseSubMenuTitleTextViewLayoutParams)
                    subMenuLinearLayout.addView(subMenuRelativeLayout, layoutParams)
                }
                topAdditionalUpdateMenuBackgroundCenter.addView(subMenuLinearLayout)
                // limit rises only when a sub menu block was built, so at most the first two
                // listed menus get sub menus.
                limit += 1
            }
        }

        // 特別
        val specialDatas = realmManager.getContentsInfoQuery("ABC").contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)

        // Follows the same pattern as the free list: released "popular" menus, newest first, until
        // the container holds five children, then a button for the "special" list.
        for (i in 0..(specialDatas.size - 1)) {
            // 公開日判定
            if (!checkMenuReleased(specialDatas[i]!!)) {
                continue
            }

            val appraisalHistoryFound = if (profileDatas.size > 0) {
                realmManager.getAppraisalHistoryFound("ABC", specialDatas[i]!!.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }
            val menuTitleRelativeLayout = makeMenuTitle(
                spm,
                this,
                idManager,
                specialDatas[i]!!,
                displaySize.x,
                true,
                appraisalHistoryFound,
                false,
                0,
                0,
                {
                    sendPreResult(specialDatas[i]!!.itemcd, profileDatas)
                })

            topSpecialMenuBackgroundCenter.addView(menuTitleRelativeLayout)

            if (topSpecialMenuBackgroundCenter.childCount >= 5) {
                val showNextButton = createShowNextButton {
                    spm.shownMenuListCategory = "special"
                    presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                }

                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), wrapContent)
                layoutParams.gravity = Gravity.CENTER
                layoutParams.topMargin = convertDpToPixel(this, 20f)

                topSpecialMenuBackgroundCenter.addView(showNextButton, layoutParams)

                break
            }
        }

        // オススメ
        val gifNumber = Random().nextInt(4)

        // nextInt(4) yields 0 to 3 and the drawable names are numbered from 1, so
        // top_recommend_animation1 to top_recommend_animation4 must exist. getIdentifier returns 0
        // for a missing name.
        Glide.with(this)
                .load(resources.getIdentifier("top_recommend_animation" + (gifNumber + 1), "drawable", packageName))
                .into(topGifMenuAnimationGif)

        // The handler gets the same gifNumber, so its target matches the animation and words shown.
        val recommendHandler = GifMenuHandler(this, gifNumber, profileDatas)

        // The word arrays are indexed by the same gifNumber, so each needs at least four entries.
        topGitMenuRecommendWord1.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        topGitMenuRecommendWord2.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        topGitMenuRecommendWord1.text = gifMenuFirstText[gifNumber]
        topGitMenuRecommendWord2.text = gifMenuSecondText[gifNumber]
        // The animation and both words share one handler, so all three taps lead to the same menu.
        topGifMenuAnimationGif.setOnClickListener(GifMenuClickListener(recommendHandler))
        topGitMenuRecommendWord1.setOnClickListener(GifMenuClickListener(recommendHandler))
        topGitMenuRecommendWord2.setOnClickListener(GifMenuClickListener(recommendHandler))

        seeThroughSelectedMenu.setOnClickListener(SeeThroughSelectedMenuClickListener(this))
        // Brought to the front so that the see-through animation area draws above its siblings in
        // the same parent.
        topSeeThroughAnimationArea.bringToFront()

        topTarotSelectedMenu.setOnClickListener(TopTarotSelectedMenuClickListener(this))

        // ランキング
        val rankingDatas = realmManager.getContentsInfoQuery("ABC").contains("flags", "bri").findAll().sort("orderNum", Sort.ASCENDING)

        // Unlike the other lists, ranking menus are not filtered by release date. The icon number
        // is the container's child count plus one, so with an empty container the first menu gets
        // top_ranking_icon1.
        for (i in rankingDatas) {
            val imageNameText = "top_ranking_icon" + (topRankingMenuBackgroundCenter.childCount + 1)

            val rankingMenuTitle = makeMenuTitle(
                this,
                idManager,
                i,
                displaySize.x,
                imageNameText,
                {
                    sendPreResult(i.itemcd, profileDatas)
                })

            topRankingMenuBackgroundCenter.addView(rankingMenuTitle)
        }
        // The love tab starts selected, with only its layout visible. Each tab button marks itself
        // selected, clears the other two and shows only its own layout.
        LifeLayout.visibility = View.GONE
        MarriageLayout.visibility = View.GONE

        LoveButton.isSelected = true
        LoveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoveButton.isSelected = true
                LifeButton.isSelected = false
                MarriageButton.isSelected = false
                LoveLayout.visibility = View.VISIBLE
                LifeLayout.visibility = View.GONE
                MarriageLayout.visibility = View.GONE
            }
        })

        LifeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LifeButton.isSelected = true
                LoveButton.isSelected = false
                MarriageButton.isSelected = false
                LifeLayout.visibility = View.VISIBLE
                LoveLayout.visibility = View.GONE
                MarriageLayout.visibility = View.GONE
            }
        })

        MarriageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MarriageButton.isSelected = true
                LoveButton.isSelected = false
                LifeButton.isSelected = false
                MarriageLayout.visibility = View.VISIBLE
                LoveLayout.visibility = View.GONE
                LifeLayout.visibility = View.GONE
            }
        })
        // プレミアム
        val premiumMenuDatas = listOf(
            realmManager.getContentsInfoQuery("ABC").contains("category","不倫").or().contains("category","恋愛").or().contains("category","復縁").or().contains("category","片想い").or().contains("category","2人の宿縁").or().contains("category","官能").or().contains("category","恋の行方").or().contains("category","苦しい恋").or().contains("category","あの人の気持ち").findAll().sort("orderNum", Sort.ASCENDING),
            realmManager.getContentsInfoQuery("ABC").contains("category","結婚").or().contains("category","出会い").findAll().sort("orderNum", Sort.ASCENDING),
            realmManager.getContentsInfoQuery("ABC").contains("category","仕事").or().contains("category","人生").or().contains("category","金運").findAll().sort("orderNum", Sort.ASCENDING))

        // The groups follow the query order: love, marriage, life. The index i also picks the list
        // category in the button below, so the three lists must stay in step.
        val premiumMenuGroups = listOf(topPremiumMenuLove, topPremiumMenuMarriage, topPremiumMenuLife)

        for (i in 0..(premiumMenuDatas.size - 1)) {
            for (ii in premiumMenuDatas[i]) {
                // Within each group, a record is shown only if its appCode is not "ABO", its flags
                // contain "recommend", and it is released.
                if (ii.appCode == "ABO") continue
                if (!ii.flags.contains("recommend")) continue

                // 公開日判定
                if (!checkMenuReleased(ii)) {
                    continue
                }

                val appraisalHistoryFound = if (profileDatas.size > 0) {
                    realmManager.getAppraisalHistoryFound("ABC", ii.itemcd, profileDatas.last()!!.id)
                } else {
                    false
                }
                val premiumMenuTitle = makeMenuTitle(
                    spm,
                    this,
                    idManager,
                    ii,
                    displaySize.x,
                    true,
                    appraisalHistoryFound,
                    false,
                    0,
                    0,
                    {
                        sendPreResult(ii.itemcd, profileDatas)
                    })

                premiumMenuGroups[i].addView(premiumMenuTitle)

                // The button comes once a group holds six children. break ends only this group's
                // loop, and the next group is then filled.
                if (premiumMenuGroups[i].childCount > 5) {
                    val showNextButton = createShowNextButton {
                        val menuListCategory = when(i) {
                            0 -> "love"
                            1 -> "marriage"
                            else -> "life"
                        }

                        spm.shownMenuListCategory = menuListCategory
                        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                    }

                    val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), wrapContent)
                    layoutParams.gravity = Gravity.CENTER
                    layoutParams.topMargin = convertDpToPixel(this@TopActivity, 10f)
                    layoutParams.bottomMargin = convertDpToPixel(this@TopActivity, 20f)

                    premiumMenuGroups[i].addView(showNextButton, layoutParams)

                    break
                }
            }
        }

        // カテゴリー
        for (i in menuCategories.indices) {
            // Categories are matched with contains, so a record whose category field holds several
            // names appears under each of them. Records are sorted oldest opening first.
            val title = menuCategories[i]
            val contentsInfoList: RealmResults<ContentsInfoParams> =
                realmManager.getContentsInfoQuery("ABC").contains("category", title).findAll().sort("openedAt", Sort.ASCENDING)

            // Each heading image is placed below idManager.beforeId and then takes a new id. This
            // chains it under the view that last took an id, such as the previous category's last
            // title or button.
            val categoryImageView = makeImage(this, "top_tab_category_title" + i, Point(displaySize.x, wrapContent), idManager.beforeId, RelativeLayout.BELOW)
            categoryImageView.id = idManager.newId

            // カテゴリータイトルのID
            categoryTitleViewIds.add(idManager.beforeId)

            // カテゴリータイトル
            topCategoryMenuList.addView(categoryImageView)

            var limit = 0
            // 各カテゴリーのメニュー
            for (ii in 0..contentsInfoList.size - 1) {

                // 公開日判定
                if (checkMenuReleased(contentsInfoList[ii]!!)) {
                    // limit counts only released menus. The check below runs on every record, so
                    // the button appears right after the fifth released menu, and categories with
                    // fewer get no button.
                    val appraisalHistoryFound = if (profileDatas.size > 0) {
                        realmManager.getAppraisalHistoryFound("ABC", contentsInfoList[ii]!!.itemcd, profileDatas.last()!!.id)
                    } else {
                        false
                    }

                    // Category titles are positioned with a BELOW rule on the last id and then
                    // take their own id, so each title stacks under the one before it.
                    val categoryMenuTitle = makeMenuTitle(
                        spm,
                        this,
                        idManager,
                        contentsInfoList[ii]!!,
                        displaySize.x,
                        false,
                        appraisalHistoryFound,
                        false,
                        idManager.beforeId,
                        RelativeLayout.BELOW,
                        {
                            sendPreResult(contentsInfoList[ii]!!.itemcd, profileDatas)
                        })

                    categoryMenuTitle.id = idManager.newId

                    val layoutParams = (categoryMenuTitle.layoutParams as RelativeLayout.LayoutParams)
                    layoutParams.topMargin = convertDpToPixel(this, 10f)

                    topCategoryMenuList.addView(categoryMenuTitle)

                    limit += 1
                }

                // The button also takes a new id, so the next category heading stacks below it.
                // Tapping it stores the category name itself as the list category.
                if (limit >= 5) {
                    val showNextButton = createShowNextButton {
                        spm.shownMenuListCategory = title
                        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                    }
                    val layoutParams = RelativeLayout.LayoutParams(convertDpToPixel(this, 120f), wrapContent)

                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    layoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
                    layoutParams.topMargin = convertDpToPixel(this, 10f)
                    layoutParams.bottomMargin = convertDpToPixel(this, 20f)

                    showNextButton.id = idManager.newId
                    topCategoryMenuList.addView(showNextButton, layoutParams)

                    break
                }
            }
        }

        // 広告表示
        if (spm.showAdFlag == "1") {
            // Android 5.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Ads load only when spm.showAdFlag is "1"; otherwise both web views are removed.
                // From Lollipop on, mixed content is always allowed, so plain HTTP resources can
                // load inside an HTTPS ad page.
                advertising1.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                advertising2.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            advertising1.settings.javaScriptEnabled = true
            advertising2.settings.javaScriptEnabled = true
            val advertisingLayout1 = advertising1.layoutParams as LinearLayout.LayoutParams
            val advertisingLayout2 = advertising2.layoutParams as LinearLayout.LayoutParams

            advertisingLayout1.width = matchParent
            // The height comes from fitting a 640 by 96 frame with
            // calculationWebViewFitIncreaseWidth. The params are assigned back so the change takes
            // effect.
            advertisingLayout1.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
            advertising1.layoutParams = advertisingLayout1
            advertisingLayout2.width = matchParent
            advertisingLayout2.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
            advertising2.layoutParams = advertisingLayout2

            // The coin flip is kept in spm.randomAdflag. A 0 loads ads 1 and 2; a 1 loads ads 4
            // and 5.
            spm.randomAdflag = Random().nextInt(2)
            when (spm.randomAdflag) {
                0 -> {
                    advertising1.loadUrl(advertisingUrl(1))
                    advertising2.loadUrl(advertisingUrl(2))
                }
                else -> {
                    advertising1.loadUrl(advertisingUrl(4))
                    advertising2.loadUrl(advertisingUrl(5))
                }
            }
        } else {
            mainLinearLayout.removeView(advertising1)
            mainLinearLayout.removeView(advertising2)
        }

        // Both motifs are made INVISIBLE rather than GONE, so they keep their space. The two setup
        // actions are built and invoked at once, and the see-through one gets a shared
        // touched-flag box.
        topSeeThroughMotif.visibility = View.INVISIBLE
        val isSeeThroughTouched = Ref.BooleanRef()
        SeeThroughSetupAction(this, isSeeThroughTouched, profileDatas)()
        topSeeThroughMotif2.visibility = View.INVISIBLE
        TopTarotSetupAction(this, profileDatas)()
    }

    override fun onResume() {
        super.onResume()

        val profileDatas = realmManager.profile
        val navigationContractDescription: TextView = findViewById(R.id.navigationContractDescription)

        navigationContractDescription.text = CommonMethods.getMonthlyContractDateToString(spm)

        if (spm.contractDate != "") {
        }
    }

    // Three checks run on every start, in this order: release count, review prompt, new-app info.
    // The first two can show dialogs.
    override fun onStart() {
        super.onStart()

        // 公開日確認
        checkReleasedItemcds()

        // アプリレビュー
        checkReviewRequest()

        // 新着情報
        checkNewAppInfoGenerator()
    }

    // 新着情報
    private fun checkNewAppInfoGenerator() {
        // The stored version is read before saving, so NewAppInfoAction receives the value from
        // before this save.
        val previousVersion = realmManager.getNewAppInfoGenerator().version

        CommonMethods.saveNewAppInfoGenerator(
            realmManager,
            NewAppInfoAction(
                this,
                previousVersion
            ),
            NoOpAction)
    }

    // アプリレビュー
    private fun checkReviewRequest() {
        // 利用回数判定
        if (spm.activationCount != 10 || spm.activationCountReviewd) return

        // レビュー確認
        showAlertDialog(
            this,
            "レビューのお願い",
            "いつもご利用いただき誠にありがとうございます。\nよろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。",
            "レビューする",
            "後にする", {
                // Both dialog buttons set activationCountReviewd, so the prompt appears at most
                // once. It is offered only when the activation count is exactly 10.
                spm.activationCountReviewd = true
                // market: URIs open the Play Store listing for this package; without an app for
                // them the user stays here.
                val uri = Uri.parse("market://details?id=jp.co.cylavik.anbe.fortune")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                }
            }, {
                spm.activationCountReviewd = true
            }
        )
    }

    // Returns at once while the progress bar is visible, so repeated taps are dropped. The bar is
    // shown before savePreResult starts, and this method never hides it. beforeViewName defaults
    // to empty and is passed on to the success callback.
    fun sendResult(itemcd: String, profileDatas: RealmResults<*>, beforeViewName: String = "") {
        val progressBar: ProgressBar = findViewById(R.id.progressBar)

        if (progressBar.visibility == View.VISIBLE) return
        progressBar.visibility = View.VISIBLE

        CommonMethods.savePreResult(realmManager, spm, "ABC", itemcd, SendResultCallback(this, itemcd, profileDatas, beforeViewName), SendResultErrorCallback(this))
    }

    // 無料メニューのタップ処理
    private fun freeMenuTitleClick(activity: TopActivity, contentsInfo: ContentsInfoParams, profileDatas: RealmResults<ProfileParams>): () -> Unit {
        // The returned lambda captures the record and the profile results, and uses them only when
        // the title is tapped.
        return {
            activity.sendPreResult(contentsInfo.itemcd, profileDatas)
        }
    }

    // 公開予定日（公開年が1xxxの場合はインストール日からの日数）を「y年m月d日」で返す
    private fun noticeDateFormatter(contentsInfoParams: ContentsInfoParams): String {
        // Calendar months start at 0, so 1 is added. This gives a label of year, 年, month, 月, day
        // and 日 with no zero padding.
        val openedAt = getMenuOpenedAt(contentsInfoParams)
        return openedAt.get(Calendar.YEAR).toString() + "年" + (openedAt.get(Calendar.MONTH) + 1) + "月" + openedAt.get(Calendar.DATE) + "日"
    }

    // 公開日確認
    private fun checkReleasedItemcds() {
        // On each start, counts the released menus among all records, to compare with the count
        // saved last time.
        var releasedItemcds = 0

        for (i in realmManager.getContentsInfo("ABC")) {
            // 公開判定
            if (checkMenuReleased(i)) {
                releasedItemcds += 1
            }
        }

        // 新規公開判定
        if (spm.oldReleasedItemcds < releasedItemcds && spm.oldReleasedItemcds != 0) {
            val releasedItemcdsText = "新しく" + (releasedItemcds - spm.oldReleasedItemcds).toString() + "メニューが公開されました。"
            showAlertDialog(
                this,
                "お知らせ",
                releasedItemcdsText,
                "OK",
                NoOpAction)

            spm.oldReleasedItemcds = releasedItemcds
        } else {
            spm.oldReleasedItemcds = releasedItemcds
        }
    }

    // 「続きを見る」ボタン作成処理
    private fun createShowNextButton(
        touchProcess: () -> Unit
    ): Button {
        // Every section's show-more button is built here. The caller sets its layout params and,
        // in the category section, its id.
        val button = Button(this, null)
        button.text = "続きを見る"
        button.setTextColor(Color.WHITE)
        button.setBackgroundResource(R.drawable.button_background_shape)
        val pixelSize = convertDpToPixel(this, 10f)
        button.setPadding(pixelSize, pixelSize, pixelSize, pixelSize)
        button.setOnClickListener(ShowNextClickListener(touchProcess))

        return button
    }

    // After the default back handling, LaunchActivity is started with the "right" transition.
    override fun onBackPressed() {
        super.onBackPressed()

        presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
    }
}
