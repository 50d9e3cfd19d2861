/*
 * Drives the app through AppTestSupport's launch, nextScreen and open helpers and inspects views
 * and dialogs through Robolectric shadows. Every test starts from top(): a first launch, a saved
 * profile, then a second launch that must route to TopActivity. Taps act on the real view tree.
 * Outcomes are read from the intent each tap starts, from flags in spm, and from
 * realmManager.selectedData, which holds the menu chosen last. One test points the fortune.apiBase
 * system property at an address with no server to force a failed request, then restores it.
 */
package jp.co.cylavik.anbe.fortune

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.latestDialog
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.AppTestSupport.open
import jp.co.cylavik.anbe.fortune.AppTestSupport.texts
import jp.co.cylavik.anbe.fortune.activity.AppraisalHistoryActivity
import jp.co.cylavik.anbe.fortune.activity.CustomActivity
import jp.co.cylavik.anbe.fortune.activity.DivinationIntroductionActivity
import jp.co.cylavik.anbe.fortune.activity.FortuneAppNaviActivity
import jp.co.cylavik.anbe.fortune.activity.FortuneTellerActivity
import jp.co.cylavik.anbe.fortune.activity.MenuListActivity
import jp.co.cylavik.anbe.fortune.activity.PreResultActivity
import jp.co.cylavik.anbe.fortune.activity.RegisterActivity
import jp.co.cylavik.anbe.fortune.activity.ResultActivity
import jp.co.cylavik.anbe.fortune.activity.TopActivity
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The top screen, the free results opened from it and the menu list of a category. */
@RunWith(RobolectricTestRunner::class)
class TopActivityTest {
    /** A registered user's start: a saved profile, then LaunchActivity routes to the top screen. */
    private fun top(beforeStart: (CustomActivity) -> Unit = {}): TopActivity {
        val first = launch()
        // The first launch happens with no profile saved; only the second launch, after the save,
        // must reach the top screen.
        nextScreen(first)
        first.realmManager.saveProfile(ProfileParams().apply {
            fullName = "山田 花子"; lastName = "山田"; firstName = "花子"; fullNameKana = "やまだ はなこ"
            lastNameKana = "やまだ"; firstNameKana = "はなこ"; birthday = "19900507"; birthtime = "1200"
            fromPref = "東京都"; blood = "A"; gender = "女性"
        })
        // The hook runs after the save and before the second launch, so preferences it sets are in
        // place for that start.
        beforeStart(first)
        val next = nextScreen(launch())
        assertEquals(TopActivity::class.java.name, next.component!!.className)
        val top: TopActivity = open(next)
        // Waits for the new-info dialog, which the first test shows coming last among the start-up
        // dialogs, so they are up before a test goes on.
        idleUntil { ShadowDialog.getShownDialogs().any { shadowOf(it as AlertDialog).message == "新着情報があります。" } }
        return top
    }

    /**
     * Depth-first search in child order that returns the first view whose whole text equals text,
     * or null.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the row showing [text], as a user's finger would. */
    private fun tap(activity: CustomActivity, text: String) {
        var v = find(activity.window.decorView, text)!!
        // Climbs from the matched text to the nearest ancestor with a click listener, so the text
        // may sit anywhere inside the clickable row.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun tapId(activity: CustomActivity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun screen(intent: android.content.Intent) = intent.component!!.className

    /**
     * The category list's children in order; callers split them by type into ImageView titles and
     * Button links.
     */
    private fun categorySection(top: TopActivity) =
        top.findViewById<ViewGroup>(R.id.topCategoryMenuList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun onayami(top: TopActivity) =
        listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3).map { top.findViewById<TextView>(it).text.toString() }

    @Test
    fun topScreenIsBuiltFromTheCatalogueAndItsLinksLeadOn() {
        // 10th start (review request) with two menus released since the last count (33 now).
        val top = top { it.spm.activationCount = 9; it.spm.oldReleasedItemcds = 31 }
        val all = texts(top.window.decorView)
        assertTrue(all.containsAll(listOf("無料：開運のヒント", "無料：あなたの恋愛傾向", "2024年6月1日公開【new】",
                "あの人の本心が知りたい", "今のあなたを取り巻く状況", "3日後公開", "片想いの結末\nこの想いは届く？", "苦しい恋の出口")))
        assertTrue(all.any { it.endsWith("...") && it.contains("今日の総合運") })
        assertEquals(3, top.findViewById<ViewGroup>(R.id.topRankingMenuBackgroundCenter).childCount)

        // release notice, review request, new-app notice (after its request)
        val dialogs = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(listOf("お知らせ", "レビューのお願い", "お知らせ"), dialogs.map { shadowOf(it).title.toString() })
        // The notice counts menus released since the stored count: 33 released now minus the 31
        // stored gives 2.
        assertEquals(listOf("新しく2メニューが公開されました。", "新着情報があります。"), listOf(dialogs[0], dialogs[2]).map { shadowOf(it).message.toString() })
        // Accepting the review request opens the store page for the app's package and sets
        // activationCountReviewd.
        dialogs[1].getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { top.spm.activationCountReviewd }
        assertEquals("market://details?id=jp.co.cylavik.anbe.fortune", shadowOf(top).nextStartedActivity.dataString)
        assertTrue(top.spm.activationCountReviewd)

        // drawer: links to screens, and to sections and categories by scrolling
        mapOf(R.id.fortuneTellerButton to FortuneTellerActivity::class.java, R.id.divinationIntroductionButton to DivinationIntroductionActivity::class.java,
                R.id.profileButton to RegisterActivity::class.java, R.id.appraisalHistoryButton to AppraisalHistoryActivity::class.java,
                R.id.fortuneAppNaviButton to FortuneAppNaviActivity::class.java).forEach { (entry, screen) ->
            tapId(top, entry)
            // nextStartedActivity removes the intent it returns, so each check sees only the
            // intent of that tap.
            assertEquals(screen.name, screen(shadowOf(top).nextStartedActivity))
        }
        val scrollView = top.findViewById<ScrollView>(R.id.scrollView)
        val content = top.findViewById<ViewGroup>(R.id.mainLinearLayout)
        // Taps an entry and runs a second of main-looper work so the smooth scroll can run. It
        // then lets computeScroll apply the scroller and returns the scroll position.
        val scrolled = { entry: View -> entry.performClick(); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); scrollView.computeScroll(); scrollView.scrollY }
        // Where a section should end up: its top in content coordinates, capped at the furthest
        // scroll, which is content height minus viewport height. A section at 3000 in 3500 of
        // content under a 1280 viewport gives 2220.
        val at = { v: View -> minOf(Rect().also { content.offsetDescendantRectToMyCoords(v, it) }.top, content.height - scrollView.height) }
        mapOf(R.id.navigationTarotButton to R.id.topTarotMain, R.id.navigationOnayamiButton to R.id.topOnayami,
                R.id.navigationCategoryButton to R.id.topCategoryMenu, R.id.navigationTopButton to R.id.mainLinearLayout).forEach { (entry, section) ->
            assertEquals(at(top.findViewById(section)), scrolled(top.findViewById(entry)))
        }
        val categoryTitles = categorySection(top).filterIsInstance<ImageView>()
        val naviCategories = top.findViewById<ViewGroup>(R.id.naviCategoryList)
        // There is one drawer entry per category title; indexes 5, 0 and 12 check scrolling down,
        // back up, then further down.
        assertEquals(naviCategories.childCount, categoryTitles.size)
        for (i in listOf(5, 0, 12)) assertEquals(at(categoryTitles[i]), scrolled(naviCategories.getChildAt(i)))

        // "続きを見る" of the first category (five released menus) opens that category's list
        val categoryMore = categorySection(top).filterIsInstance<Button>()
        // Only one category shows a more button.
        assertEquals(1, categoryMore.size)
        categoryMore[0].performClick()
        assertEquals(MenuListActivity::class.java.name, screen(shadowOf(top).nextStartedActivity))
        // The chosen category is stored in spm when the list is opened.
        assertEquals("あの人の気持ち", top.spm.shownMenuListCategory)

        // a later visit leaves out the first-visit block
        val later: TopActivity = open(android.content.Intent(top, TopActivity::class.java))
        // The first top screen still shows the welcome block, so the later visit's choice does not
        // remove it from a screen already built.
        assertTrue(texts(top.window.decorView).contains("ようこそ大阪人気占いへ"))
        assertFalse(texts(later.window.decorView).contains("ようこそ大阪人気占いへ"))
    }

    @Test
    fun reviewRequestsOnADeviceWithoutAStoreAppLeaveTheUserOnTheScreen() {
        val top = top { it.spm.activationCount = 9 }
        // checkActivities(true) makes startActivity throw when no installed activity can handle
        // the intent, so the store link has nowhere to go.
        shadowOf(top.application).checkActivities(true)
        ShadowDialog.getShownDialogs().map { it as AlertDialog }.single { shadowOf(it).title == "レビューのお願い" }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The flag is still set even though no store page opened.
        assertTrue(idleUntil { top.spm.activationCountReviewd })
        // a 官能 menu asks for a review first, then opens on the next tap
        tap(top, "官能：あの人が求めていること")
        // Accepting this request sets reviewd, a separate flag from the start-up request's
        // activationCountReviewd.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { top.spm.reviewd })
        tap(top, "官能：あの人が求めていること")
        assertEquals(PreResultActivity::class.java.name, screen(nextScreen(top)))
    }

    @Test
    fun onayamiRefreshShowsAndSendsTheNextThreeMenusGoingRound() {
        val top = top()
        val first = listOf("あの人の本心が知りたい", "片想いを実らせたい", "秘密の恋に悩んでいる")
        val second = listOf("別れた人が忘れられない", "人生に迷っている", "仕事がうまくいかない")
        assertEquals(first, onayami(top))
        // Two sets of three take turns, so each refresh shows the other set.
        for (expected in listOf(second, first, second)) {
            tapId(top, R.id.topOnayamiRefleshButton)
            assertEquals(expected, onayami(top))
        }
        // After three refreshes the second set is showing, so button 2 is 人生に迷っている, whose item
        // code is life001.
        tapId(top, R.id.topOnayamiButton2)
        assertEquals(PreResultActivity::class.java.name, screen(nextScreen(top)))
        assertEquals("life001", top.realmManager.selectedData.itemcd)
    }

    @Test
    fun freeResultsFromTheTopOpenTheChosenMenusResult() {
        val top = top()
        // selectedData holds only the latest choice, so each code is read right after its tap.
        val results = listOf(R.id.topDailyText, R.id.topFreeBasicFortuneButton1, R.id.topFreeBasicFortuneButton2).map {
            tapId(top, it)
            assertEquals(ResultActivity::class.java.name, screen(nextScreen(top)))
            top.realmManager.selectedData.itemcd
        }
        assertEquals(listOf("free001", "free002", "free003"), results)

        // see-through: pick a menu, tap the scope; the animation ends in the chosen menu's result
        tapId(top, R.id.seeThroughSelectedMenu)
        tap(top, "透視：あなたの未来の恋人")
        assertEquals("透視：あなたの未来の恋人", top.findViewById<Button>(R.id.seeThroughSelectedMenu).text.toString())
        tapId(top, R.id.topSeeThroughAnimationArea)
        val result: ResultActivity = open(nextScreen(top))
        assertEquals("free03599", top.realmManager.selectedData.itemcd)
        assertTrue(texts(result.window.decorView).contains("透視：あなたの未来の恋人"))

        tapId(top, R.id.topTarotSelectedMenu)
        tap(top, "タロット：仕事の行方")
        tapId(top, R.id.topTarotAnimationBackground)
        assertEquals(ResultActivity::class.java.name, screen(nextScreen(top)))
        // From the top screen beforeViewName is the bare class name; the menu list records one
        // with a package prefix.
        assertEquals("free06399" to "TopActivity", top.realmManager.selectedData.let { it.itemcd to it.beforeViewName })
    }

    @Test
    fun seeThroughAndTarotRefuseWithNothingPickedAndAFailedRequestShowsTheConnectionError() {
        val top = top()
        // the picker opened and closed again without a choice still counts as nothing picked
        for ((picker, area) in listOf(R.id.seeThroughSelectedMenu to R.id.topSeeThroughAnimationArea, R.id.topTarotSelectedMenu to R.id.topTarotAnimationBackground)) {
            // The first tap opens the picker and the second closes it with nothing chosen.
            tapId(top, picker); tapId(top, picker)
            tapId(top, area)
            assertEquals("占う項目を選択してください。", shadowOf(latestDialog()).title)
            latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Waits 4.5 seconds and then runs pending main-looper work, so any start posted with a
        // delay would have happened by now.
        Thread.sleep(4500)
        idleUntil { true }
        assertNull(shadowOf(top).nextStartedActivity)

        val base = System.getProperty("fortune.apiBase")
        // No server of the app listens on this address, so the request fails.
        System.setProperty("fortune.apiBase", "http://127.0.0.1:1")
        try {
            tapId(top, R.id.topFreeBasicFortuneButton1)
            idleUntil { latestDialog()?.isShowing == true }
            assertEquals("サーバーとの通信に失敗しました。", shadowOf(latestDialog()).title)
            // The progress bar is hidden again after the failure.
            assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.progressBar).visibility)
        } finally {
            System.setProperty("fortune.apiBase", base)
        }
        // With the address restored the same button works, so a failure leaves nothing that blocks
        // a retry.
        tapId(top, R.id.topFreeBasicFortuneButton1)
        assertEquals(ResultActivity::class.java.name, screen(nextScreen(top)))
    }

    @Test
    fun menuListOfACategoryListsItsMenusAndATapLeadsOn() {
        val top = top()
        categorySection(top).filterIsInstance<Button>().single().performClick()
        val list: MenuListActivity = open(nextScreen(top))
        // Each row gives two texts with the menu name first, so the even indexes are the names.
        val names = texts(list.findViewById(R.id.menuList)).filterIndexed { i, _ -> i % 2 == 0 }
        assertEquals(listOf("あの人の本音の奥にあるもの", "あの人が今あなたに望むこと", "あの人があなたを想う時",
                "あの人は私のことどう思ってる？\n将来付き合える？", "あの人の気持ち\n今、あなたをどう思っている？"), names)
        tap(list, "あの人が今あなたに望むこと")
        assertEquals(PreResultActivity::class.java.name, screen(nextScreen(list)))
        // The tapped row's item code; beforeViewName here carries an activity. prefix.
        assertEquals("love010" to "activity.MenuListActivity", list.realmManager.selectedData.let { it.itemcd to it.beforeViewName })
    }
}
