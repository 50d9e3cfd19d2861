/*
 * Drives the menu flow end to end against the local server. From a registered user's top screen,
 * sendPreResult opens a menu's detail, additional-update or membership screen. Their buttons
 * appraise free menus, start purchases or open trial results. Purchases stay unpaid unless
 * BillingClient.approveNextPurchaseForTest is called first, and a bought menu is detected through
 * the appraisal history for app code ABC and the last profile. Result screens are checked for cut
 * trial bodies, mosaic images, see-next buttons, recommendations, icon ads and partner sections.
 * The last test builds one sub-menu view directly to pin the trial cut rules.
 */
package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import com.android.billingclient.api.BillingClient
import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.AppTestSupport.open
import jp.co.cylavik.anbe.fortune.AppTestSupport.texts
import jp.co.cylavik.anbe.fortune.activity.AdditionalUpdateActivity
import jp.co.cylavik.anbe.fortune.activity.CustomActivity
import jp.co.cylavik.anbe.fortune.activity.InductionActivity
import jp.co.cylavik.anbe.fortune.activity.PreResultActivity
import jp.co.cylavik.anbe.fortune.activity.RegisterActivity
import jp.co.cylavik.anbe.fortune.activity.ResultActivity
import jp.co.cylavik.anbe.fortune.make.classes.makeSubMenu
import jp.co.cylavik.anbe.fortune.model.IdManager
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.PreResultParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import jp.co.cylavik.anbe.fortune.model.realm.ResultSubMenuParams
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A menu's detail screen, the appraisal (free, paid, trial) and the result screen. */
@RunWith(RobolectricTestRunner::class)
class MenuAppraisalTest {
    /**
     * The registered name; sub-menu bodies are expected to start with it.
     */
    private val name = "山田花子"

    /** A registered user on the top screen, as after registration and a restart. */
    private fun top(): CustomActivity {
        // The first launch opens registration; only after a profile is saved does the second
        // launch reach the top screen.
        val first = launch()
        nextScreen(first)
        first.realmManager.saveProfile(ProfileParams().apply { fullName = name; birthday = "19900507"; gender = "女性" })
        return open(nextScreen(launch()))
    }

    /** What a tap on the menu's title opens. */
    private fun menu(top: CustomActivity, itemcd: String): CustomActivity {
        // sendPreResult starts the next screen for this item code; which screen it is depends on
        // the menu.
        top.sendPreResult(itemcd, top.realmManager.profile)
        return open(nextScreen(top))
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Null-safe, so an absent intent compares as null instead of throwing.
     */
    private fun cls(i: Intent?) = i?.component?.className
    private fun bar(a: Activity) = a.findViewById<ProgressBar>(R.id.progressBar)
    /**
     * True once the last profile has a history entry for the menu under app code ABC.
     */
    private fun bought(a: CustomActivity, itemcd: String) =
        a.realmManager.getAppraisalHistoryFound("ABC", itemcd, a.realmManager.lastProfile.id)

    /**
     * Depth-first list of the view and its descendants that are instances of type, with the root
     * first.
     */
    private fun <T : View> all(v: View, type: Class<T>): List<T> =
        (if (type.isInstance(v)) listOf(type.cast(v)!!) else listOf()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), type) } else listOf()

    /** After a tap that starts a purchase: busy, then the billing stand-in answers unpaid and the user stays. */
    private fun assertUnpaid(a: CustomActivity, itemcd: String) {
        // The bar must be visible right after the tap, so the purchase answer comes later through
        // the looper.
        assertEquals(View.VISIBLE, bar(a).visibility)
        // The bar hides again once billing has answered.
        assertTrue(idleUntil { bar(a).visibility != View.VISIBLE })
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(bought(a, itemcd))
    }

    @Test
    fun detailScreenAppraisesFreeMenusAndLeavesAnUnpaidPurchaseOnTheScreen() {
        val top = top()
        // free006 opens the menu detail screen.
        val free = menu(top, "free006")
        assertTrue(free is PreResultActivity)
        tap(free, R.id.preResultAppraisalButton)
        // A free menu needs no purchase: the appraisal button goes straight to the result and
        // records history.
        assertEquals(ResultActivity::class.java.name, cls(nextScreen(free)))
        assertTrue(bought(free, "free006"))

        val paid = menu(top, "work001")
        // The detail screen shows the profile's name and birthday and both prices: 2000 yen normal
        // and 1500 yen for members.
        assertTrue(texts(paid.window.decorView).containsAll(listOf(name, "1990年05月07日", "通常価格 : 2000円", "会員価格 : 1500円")))
        tap(paid, R.id.preResultAppraisalButton)
        assertUnpaid(paid, "work001")
        tap(paid, R.id.contractButton)
        // The intent is read without pumping the looper, so these two buttons start their screens
        // at once.
        assertEquals(InductionActivity::class.java.name, cls(shadowOf(paid).nextStartedActivity))
        tap(paid, R.id.preResultProfileChangeButton)
        assertEquals(RegisterActivity::class.java.name, cls(shadowOf(paid).nextStartedActivity))
    }

    @Test
    fun aRecommendationWithOneSubMenuIsListedWithoutAPreview() {
        // Keeps only the first entry of the result array, so the answer carries one sub-menu.
        val one = { body: String -> JSONObject().put("result", JSONArray().put(JSONObject(body).getJSONArray("result")[0])).toString() }
        // Only love001's result fetch goes through the edit; free006's result screen lists
        // love001.
        AppTestSupport.withProxy({ path, body -> if (path.endsWith("/love001/result")) one(body) else body }) {
            val free = menu(top(), "free006")
            tap(free, R.id.preResultAppraisalButton)
            val result: ResultActivity = open(nextScreen(free))
            // One sub-menu is stored for love001.
            assertEquals(1, result.realmManager.getResultSubMenu("love001").size)
            // The menu's name is listed with <br> turned into a line break.
            assertTrue(texts(result.window.decorView).contains(result.realmManager.getContentsInfo("ABC", "love001").name.replace("<br>", "\n")))
        }
    }

    @Test
    fun trialResultShowsCutBodiesUnderAMosaicWithSeeNext() {
        val pre = menu(top(), "work001")
        // The partly button opens a trial result without a purchase.
        tap(pre, R.id.preResultAppraisalPartlyButton)
        val result: ResultActivity = open(nextScreen(pre))
        val shown = texts(result.findViewById(R.id.subMenuLinearLayout))
        // work001 has three sub-menu bodies stored.
        val bodies = result.realmManager.getResultSubMenu("work001").map { it.body }
        assertEquals(3, bodies.size)
        for (body in bodies) {
            // Each body must be shown exactly once, as a prefix of itself followed by an ellipsis.
            val cut = shown.single { it.endsWith("...") && body.startsWith(it.removeSuffix("...")) }
            // Each cut starts with the user's name and is shorter than the full body.
            assertTrue(cut.startsWith(name) && cut.length < body.length)
        }
        // A mosaic is found by the drawable resource it was created from; there is one per
        // sub-menu.
        val mosaics = all(result.window.decorView, ImageView::class.java)
            .filter { it.drawable != null && shadowOf(it.drawable).createdFromResId == R.drawable.mosaic4 }
        assertEquals(3, mosaics.size)
        val seeNext = all(result.findViewById(R.id.subMenuLinearLayout), ImageButton::class.java)
        assertEquals(3, seeNext.size)
        // The first see-next button starts a purchase, which stays unpaid.
        seeNext[0].performClick()
        assertUnpaid(result, "work001")
    }

    @Test
    fun hotMenuOpensTheAdditionalUpdateScreenWithItsButtons() {
        val add = menu(top(), "hot001")
        // hot001 opens the additional-update screen instead of the detail screen.
        assertTrue(add is AdditionalUpdateActivity)
        // The screen shows the member-only notice and the release notices of its later parts, 3
        // and 10 days away.
        assertTrue(texts(add.window.decorView).containsAll(listOf("月額会員登録で閲覧可能", "近い未来に起こる出来事", "3日後公開", "10日後公開", name)))
        tap(add, R.id.appraisalButton)
        assertUnpaid(add, "hot001")
        tap(add, R.id.partlyAppraisalButton)
        // The partly button goes to a trial result without paying.
        assertEquals(ResultActivity::class.java.name, cls(nextScreen(add)))
        // The previous-screen name recorded for the result marks it as a partly view.
        assertTrue(add.realmManager.selectedData.beforeViewName.contains("Partly"))
        tap(add, R.id.contractButton)
        assertEquals(InductionActivity::class.java.name, cls(shadowOf(add).nextStartedActivity))
        tap(add, R.id.preResultProfileChangeButton)
        assertEquals(RegisterActivity::class.java.name, cls(shadowOf(add).nextStartedActivity))
    }

    @Test
    fun resultGatesHotSubMenusRecommendsAndSellsTheRest() {
        val add = menu(top(), "hot001")
        tap(add, R.id.partlyAppraisalButton)
        val trial: ResultActivity = open(nextScreen(add))
        val shown = texts(trial.window.decorView)
        // The trial result keeps the member-only and release notices and shows a cut body starting
        // with the name.
        assertTrue(shown.containsAll(listOf("月額会員登録で閲覧可能", "3日後公開", "10日後公開")))
        assertTrue(shown.any { it.startsWith(name) && it.endsWith("...") })
        // Recommended item codes are joined by underscores in the menu's recommends field.
        val recommends = trial.realmManager.getContentsInfo("ABC", "hot001").recommends.split("_")
        assertTrue(shown.containsAll(recommends.map { trial.realmManager.getContentsInfo("ABC", it).name.replace("<br>", "\n") }))

        // One icon per icon ad, in order, with the ad's name as its content description.
        val icons = all(trial.findViewById(R.id.iconAdRelativeLayout), ImageView::class.java)
        val ads = trial.realmManager.getIconAdData()
        assertTrue(ads.size > 0)
        assertEquals(ads.map { it.name }, icons.map { it.contentDescription })
        icons[0].performClick()
        // A tap on an icon opens the ad's link.
        assertEquals(ads[0].linkUrl, shadowOf(trial).nextStartedActivity.dataString)

        // The first clickable view among the recommendations opens the first recommended menu's
        // detail screen.
        all(trial.findViewById(R.id.recommendLinearLayout), View::class.java).first { it.hasOnClickListeners() }.performClick()
        assertEquals(PreResultActivity::class.java.name, cls(nextScreen(trial)))
        // Opening it also records that item code as the selected menu.
        assertEquals(recommends[0], trial.realmManager.selectedData.itemcd)

        // the open sub menu for members only leads to the membership, the one to come to a purchase
        val seeNext = all(trial.findViewById(R.id.subMenuLinearLayout), ImageButton::class.java)
        // The second see-next button belongs to the member-only sub-menu and leads to the
        // membership screen.
        seeNext[1].performClick()
        assertEquals(InductionActivity::class.java.name, cls(shadowOf(trial).nextStartedActivity))
        // The third see-next button is paid; with the purchase approved, it opens the full result.
        BillingClient.approveNextPurchaseForTest()
        seeNext[2].performClick()
        val paid: ResultActivity = open(nextScreen(trial))
        assertTrue(bought(paid, "hot001"))
        val full = texts(paid.findViewById(R.id.subMenuLinearLayout))
        val bodies = paid.realmManager.getResultSubMenu("hot001").map { it.body }
        // The bought result shows all four bodies in full, each starting with the name.
        assertEquals(4, bodies.size)
        assertTrue(full.containsAll(bodies) && bodies.all { it.startsWith(name) })
        // No release or member-only notice remains once the menu is bought.
        assertFalse(full.any { it.endsWith("日後公開") || it == "月額会員登録で閲覧可能" })
    }

    @Test
    fun resultShowsPartnerPartsOnlyForTwoAndAPictureUnderEachMotifHeading() {
        val top = top()
        // free007 is read with a single-person profile.
        val free = menu(top, "free007")
        tap(free, R.id.preResultAppraisalButton)
        val one: ResultActivity = open(nextScreen(free))
        // A profile with a partner saved here makes love007 a two-person reading.
        top.realmManager.saveProfile(ProfileParams().apply {
            fullName = name; birthday = "19900507"; gender = "女性"; targetFullName = "佐藤次郎"; targetBirthday = "19880210"; targetGender = "男性"
        })
        val love = menu(top, "love007")
        tap(love, R.id.preResultAppraisalPartlyButton)
        val two: ResultActivity = open(nextScreen(love))
        // One looper pass puts the images in place before checking.
        idleUntil { true }
        // Each motif heading is paired with the picture that must sit under it.
        val motifs = mapOf(R.id.motif_title_1 to R.id.motif1_1, R.id.motif_title_2 to R.id.motif1_2, R.id.motif_title_3 to R.id.motif2_1, R.id.motif_title_4 to R.id.motif2_2)
        for (result in listOf(one, two)) for ((title, picture) in motifs) {
            val image = result.findViewById<ImageView>(picture)
            // Where a heading is shown, its picture must be shown and hold a drawable.
            assertTrue(!result.findViewById<View>(title).isShown || image.isShown && image.drawable != null)
        }
        // Sections headed お相手 never appear in the single-person result.
        assertFalse(texts(one.window.decorView).any { it.startsWith("お相手") })
        assertTrue(texts(two.window.decorView).contains("佐藤次郎"))
        // The second pair's first picture is shown in the two-person result.
        assertTrue(two.findViewById<View>(R.id.motif2_1).isShown)
    }

    @Test
    fun trialCutOfASubMenuBody() {
        val context = RuntimeEnvironment.getApplication()
        // Preferences are backed by the test application, because makeSubMenu takes them.
        val spm = SharedPreferencesManager().apply { init(context) }
        val menu = ContentsInfoParams().apply { price = "1500"; oldPrice = "2000" }
        fun body(id: Int, text: String, trial: Boolean = true): String {
            val row = ResultSubMenuParams().apply { this.id = id; body = text }
            // Builds a sub-menu view for one row, titled T, directly and without a screen; the
            // trial argument selects the cut form.
            val view = makeSubMenu(context, spm, IdManager(), menu, PreResultParams().apply { subMenuTitle = "T" }, row, "", false, trial, false) {}
            // The second text in the view is taken as the body.
            return texts(view)[1]
        }
        // A body with the __SEPARATE_S__ marker is cut at the marker, keeping the first part plus
        // an ellipsis.
        assertEquals("前半...", body(1, "前半__SEPARATE_S__後半の文"))
        // Without a marker, id 3 keeps the first three characters: 0123456789 becomes 012...
        assertEquals("012...", body(3, "0123456789"))
        // Id 4 with the same body shows nothing in trial form.
        assertEquals("", body(4, "0123456789"))
        // Outside trial form the marker is dropped and <br> becomes a line break, so the whole
        // body shows.
        assertEquals("前半\n後半", body(4, "前半<br>__SEPARATE_S__後半", trial = false))
    }
}
