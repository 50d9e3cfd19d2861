/*
 * Walks from the top screen through each drawer link. For each link it checks that the right
 * screen opens, shows its telltale text, keeps its back button clear of labels and finishes on
 * back. Two launches are needed: the first only syncs and moves to registration, and once a
 * profile is saved the second launch reaches the top screen. The questions and app-navigation
 * screens also check the outside intents their buttons start, and the top screen's contact button
 * must start a mail intent.
 */
package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.AppTestSupport.open
import jp.co.cylavik.anbe.fortune.AppTestSupport.texts
import jp.co.cylavik.anbe.fortune.activity.*
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The config's 360 by 640 dp at xhdpi's 2x density give the 720 by 1280 pixel screen that the
 * back-button overlap check relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InfoScreensTest {
    /**
     * Screen-space bounds, so rectangles of views under different parents can be compared.
     */
    private fun rect(v: View) = Rect().also { v.getGlobalVisibleRect(it) }
    /**
     * Buttons are TextViews too, so they are excluded to leave only plain, shown labels.
     */
    private fun labels(v: View): List<TextView> = if (v is ViewGroup) (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
        else if (v is TextView && v !is Button && v.isShown) listOf(v) else listOf()

    @Test
    fun drawerLinksOpenReadableInfoScreensThatGoBack() {
        val first = launch()
        nextScreen(first)
        first.realmManager.saveProfile(ProfileParams().apply { fullName = "山田花子"; birthday = "19900507"; gender = "女性" })
        // The second launch's next screen is the top screen because a profile now exists.
        val top = open<TopActivity>(nextScreen(launch()))
        // Each drawer button maps to the screen it must open and a piece of text that screen must
        // show.
        val expected = mapOf(
            R.id.fortuneTellerButton to (FortuneTellerActivity::class.java to "占いサロン"),
            R.id.divinationIntroductionButton to (DivinationIntroductionActivity::class.java to "スコープ鑑定"),
            R.id.faqButton to (QuestionsActivity::class.java to "Q. 購入した鑑定結果"),
            R.id.termsButton to (TermsActivity::class.java to "本規約"),
            R.id.specifiedButton to (SpecifiedCommerceActivity::class.java to "販売事業者"),
            R.id.fortuneAppNaviButton to (FortuneAppNaviActivity::class.java to "お問い合わせ"))
        for ((link, screen) in expected) {
            top.findViewById<View>(link).performClick()
            val next = nextScreen(top)
            assertEquals(screen.first.name, next.component!!.className)
            val activity = open<Activity>(next)
            val shown = texts(activity.window.decorView).joinToString("\n")
            assertTrue(screen.first.simpleName + ": " + shown, shown.contains(screen.second))
            // on a 720 x 1280 screen no text lies under the back button
            idleUntil { true }
            val back = rect(activity.findViewById(R.id.backButton))
            // Any label whose bounds cross the back button's bounds fails the test, reported by
            // its text.
            assertEquals(screen.first.simpleName, listOf<String>(), labels(activity.window.decorView).filter { Rect.intersects(back, rect(it)) }.map { it.text.toString() })
            when (activity) {
                is QuestionsActivity -> {
                    activity.findViewById<View>(R.id.unsubscribeButton).performClick()
                    val web = shadowOf(activity).nextStartedActivity
                    // The unsubscribe button opens a Google Play support page as a VIEW intent.
                    assertEquals(Intent.ACTION_VIEW, web.action)
                    assertTrue(web.dataString!!.startsWith("https://support.google.com/googleplay/"))
                }
                is FortuneAppNaviActivity -> {
                    // The content web view must have loaded the recommendation list path.
                    assertTrue(shadowOf(activity.findViewById<android.webkit.WebView>(R.id.appNaviContent)).lastLoadedUrl.endsWith("/osusume/osusumes"))
                    activity.findViewById<View>(R.id.inquiryButton).performClick()
                    val mail = shadowOf(activity).nextStartedActivity
                    assertEquals("mailto:support@mail.example", mail.dataString)
                    // The inquiry mail's text must mention Android.
                    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Android"))
                }
            }
            activity.findViewById<View>(R.id.backButton).performClick()
            // The back button finishes the screen rather than starting another.
            assertTrue(activity.isFinishing)
        }
        // The top screen's own contact button starts a mail intent to an address other than the
        // inquiry one.
        top.findViewById<View>(R.id.contactUsButton).performClick()
        assertEquals("mailto:info@mail.example", shadowOf(top).nextStartedActivity.dataString)
    }
}
