/*
 * Exercises the monthly plan and the appraisal history from a registered user's top screen. The
 * plan test taps contract buttons on the membership screen: first with billing refusing, then
 * after approveNextPurchaseForTest has approved the next purchase. The history test reads one free
 * menu under two profiles. It checks that the list shows the readings newest first and that each
 * row reopens the result under the profile it was read with. It then makes the server unreachable
 * to check the error and the recovery.
 */
package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ProgressBar
import com.android.billingclient.api.BillingClient
import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.latestDialog
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.AppTestSupport.open
import jp.co.cylavik.anbe.fortune.AppTestSupport.texts
import jp.co.cylavik.anbe.fortune.activity.*
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MembershipAndHistoryTest {
    private fun profile(name: String) = ProfileParams().apply {
        // The name is split into two characters of surname and the rest, so 山田花子 gives 山田 and 花子.
        fullName = name; lastName = name.take(2); firstName = name.drop(2); lastNameKana = "やまだ"; firstNameKana = "はなこ"
        birthday = "19900507"; birthtimeUnknown = true; fromPref = "大阪府"; gender = "女性"
    }

    /** A registered user's start: first launch, a saved profile, launch again -> the top screen. */
    private fun top(): TopActivity {
        // The first launch only syncs and opens registration; a profile must be saved before a
        // second launch reaches the top screen.
        val first = launch()
        nextScreen(first)
        first.realmManager.saveProfile(profile("山田花子"))
        return open(nextScreen(launch()))
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun contractButtonsBuyTheMonthlyPlanOnlyWhenPaid() {
        val top = top()
        // For love003 the next screen is the membership screen.
        top.sendPreResult("love003", top.realmManager.profile)
        val induction = open<InductionActivity>(nextScreen(top))
        val bar = induction.findViewById<ProgressBar>(R.id.progressBar)
        // Without an approved purchase the progress bar shows, then hides once billing answers,
        // and nothing is contracted or opened.
        click(induction, R.id.contractButton3)
        assertEquals(View.VISIBLE, bar.visibility)
        assertTrue(idleUntil { bar.visibility == View.INVISIBLE })
        // An empty contract date means no plan was recorded.
        assertEquals("", induction.spm.contractDate)
        assertNull(shadowOf(induction).nextStartedActivity)
        assertFalse(induction.isFinishing)

        // Approves the next purchase, so contractButton7 succeeds.
        BillingClient.approveNextPurchaseForTest()
        click(induction, R.id.contractButton7)
        val next = nextScreen(induction)
        assertEquals(PreResultActivity::class.java.name, next.component!!.className)
        // A successful contract finishes the membership screen and opens the menu detail screen.
        assertTrue(induction.isFinishing)
        assertTrue(CommonMethods.isMonthlyContracted(induction.spm))
        // The plan's end date is rendered as text ending in まで利用可能.
        assertTrue(CommonMethods.getMonthlyContractDateToString(induction.spm).endsWith("まで利用可能"))
        // A member no longer sees the contract button on the detail screen.
        assertEquals(View.GONE, open<PreResultActivity>(next).findViewById<View>(R.id.contractButton).visibility)
    }

    @Test
    fun historyListsReadMenusNewestFirstAndReopensEachWithItsOwnProfilesReading() {
        val top = top()
        click(top, R.id.appraisalHistoryButton)
        val empty = open<AppraisalHistoryActivity>(nextScreen(top))
        // With no readings yet, the list shows the empty-history string.
        assertTrue(texts(empty.window.decorView).contains(empty.getString(R.string.appraisal_history_empty)))

        // 山田花子 reads a free menu; then another profile becomes the current one and reads the same menu
        fun appraiseFree006() {
            // The current profile list is passed on each call, so the second call reads under the
            // profile saved last.
            top.sendPreResult("free006", top.realmManager.profile)
            val pre = open<PreResultActivity>(nextScreen(top))
            click(pre, R.id.preResultAppraisalButton)
            assertEquals(ResultActivity::class.java.name, nextScreen(pre).component!!.className)
        }
        appraiseFree006()
        // Saving a second profile makes it the current one for the next reading.
        top.realmManager.saveProfile(profile("佐藤次郎"))
        appraiseFree006()

        click(top, R.id.appraisalHistoryButton)
        val history = open<AppraisalHistoryActivity>(nextScreen(top))
        val list = history.findViewById<ViewGroup>(R.id.appraisalHistoryLinearLayout)
        // Only visible text rows count, so hidden labels and other child types are skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it is TextView && it.visibility == View.VISIBLE }
        // Newest first: 佐藤次郎's reading, made second, is on top. Each row is the menu title, a
        // newline, then the name followed by さん.
        assertEquals(listOf("無料：あなたの恋愛傾向\n佐藤次郎 さん", "無料：あなたの恋愛傾向\n山田花子 さん"), rows.map { (it as TextView).text.toString() })
        // Each row must open free006 under its own profile's name and never mention the other
        // profile.
        for ((row, name, other) in listOf(Triple(rows[1], "山田花子", "佐藤次郎"), Triple(rows[0], "佐藤次郎", "山田花子"))) {
            row.performClick()
            val result = open<ResultActivity>(nextScreen(history))
            assertEquals("free006", result.realmManager.selectedData.itemcd)
            assertEquals(name, result.findViewById<TextView>(R.id.fullName).text.toString())
            val shown = texts(result.window.decorView).joinToString("\n")
            // The result text shows the profile's name followed by さん（.
            assertTrue(shown.contains(name + "さん（"))
            assertFalse(shown.contains(other))
        }

        // With the server unreachable a tap shows the connection error, and after OK the list works again
        val bar = history.findViewById<ProgressBar>(R.id.progressBar)
        val base = System.getProperty("fortune.apiBase")
        System.setProperty("fortune.apiBase", "http://127.0.0.1:1")
        try {
            // Tapped twice in a row; after the error, neither tap may have started a screen.
            rows[1].performClick()
            rows[1].performClick()
            assertTrue(idleUntil { shadowOf(latestDialog()).title == "サーバーとの通信に失敗しました。" })
            // OK dismisses the error, after which the progress bar must be hidden again.
            latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(idleUntil { bar.visibility == View.INVISIBLE })
            assertNull(shadowOf(history).nextStartedActivity)
        } finally {
            System.setProperty("fortune.apiBase", base)
        }
        // With the server back, the same row opens the result, so the failure left the list
        // usable.
        rows[1].performClick()
        assertEquals(ResultActivity::class.java.name, nextScreen(history).component!!.className)
        click(history, R.id.backButton)
        // The back button finishes the history screen.
        assertTrue(history.isFinishing)
    }
}
