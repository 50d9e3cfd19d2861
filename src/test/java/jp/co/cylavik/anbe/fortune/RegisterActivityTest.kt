/*
 * Drives the registration form. From a first start it fills the name, sets the birthday on the
 * app's three-column wheel picker with synthetic touches, confirms, and reaches the top screen.
 * Other tests call validateProfile directly for each refusal message and step and swipe the wheel
 * to check wrapping and day clamping. One reopens the form from a menu detail to load, clear and
 * save a second profile. Another makes the server unreachable to check that a failed submit can be
 * retried. Prefix.useProfiles is global state, so the test that changes it restores it in finally.
 */
package jp.co.cylavik.anbe.fortune

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.latestDialog
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.AppTestSupport.open
import jp.co.cylavik.anbe.fortune.AppTestSupport.texts
import jp.co.cylavik.anbe.fortune.activity.PreResultActivity
import jp.co.cylavik.anbe.fortune.activity.RegisterActivity
import jp.co.cylavik.anbe.fortune.activity.TopActivity
import jp.co.cylavik.anbe.fortune.dialogs.MyDatePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    /**
     * A first start's launch leads to registration, so this is an empty form.
     */
    private fun firstRegister(): RegisterActivity = open(nextScreen(launch()))

    private fun RegisterActivity.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Submit asks for confirmation in a dialog; its positive button saves and moves on.
     */
    private fun submitAndConfirm(activity: RegisterActivity) {
        activity.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("プロフィール登録確認", shadowOf(latestDialog()).title)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Opens the birthday wheel as the user does, by tapping the birthday field. */
    private fun wheel(activity: RegisterActivity): MyDatePicker {
        // The field's click shows the picker as a fragment, which needs a looper pass to be added.
        activity.findViewById<View>(R.id.birthday).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is the most recently added fragment.
        return activity.supportFragmentManager.fragments.last() as MyDatePicker
    }

    private fun touch(v: View, action: Int, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down time equals event time and x is fixed at 10; only y varies between events.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    /**
     * Looks the cell up on the picker's dialog, so the picker must already be shown.
     */
    private fun MyDatePicker.cell(id: Int) = dialog.findViewById<TextView>(id)

    /** Taps a wheel cell (row 0 steps down, row 2 steps up). */
    private fun MyDatePicker.tap(id: Int, times: Int = 1) = repeat(times) {
        // A down and up at the same point with no movement makes one tap on that cell.
        touch(cell(id), MotionEvent.ACTION_DOWN, 0f); touch(cell(id), MotionEvent.ACTION_UP, 0f)
    }

    /** Swipes a column's middle cell up by [steps] values (60 px each; negative swipes down). */
    private fun MyDatePicker.swipe(id: Int, steps: Int) {
        // Between down and up, the finger moves up 60 px per step, so 20 steps drag 1200 px.
        touch(cell(id), MotionEvent.ACTION_DOWN, 5000f)
        touch(cell(id), MotionEvent.ACTION_MOVE, 5000f - 60f * steps)
        touch(cell(id), MotionEvent.ACTION_UP, 5000f - 60f * steps)
    }

    /**
     * The middle row of each column holds the selected year, month and day.
     */
    private fun MyDatePicker.shown() = listOf(R.id.year2, R.id.month2, R.id.day2).map { cell(it).text.toString() }

    @Test
    fun firstStartRegistersTheProfileAndOpensTheTopScreen() {
        val activity = firstRegister()
        activity.fill(R.id.fullName, "山田花子")
        val picker = wheel(activity)
        // The wheel opens on 1970-01-01. Swiping year up 20 steps, month 4 and day 6 selects 1990,
        // 5 and 7.
        picker.swipe(R.id.year2, 20); picker.swipe(R.id.month2, 4); picker.swipe(R.id.day2, 6)
        (picker.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The birthday field shows the date with zero-padded month and day.
        assertEquals("1990年05月07日", activity.findViewById<TextView>(R.id.birthday).text.toString())
        submitAndConfirm(activity)
        val next = nextScreen(activity)
        assertEquals(TopActivity::class.java.name, next.component!!.className)
        // The birthday is saved as yyyyMMdd, and with no gender tapped the gender is 女性.
        val profile = activity.realmManager.lastProfile
        assertEquals(listOf("山田花子", "19900507", "女性"), listOf(profile.fullName, profile.birthday, profile.gender))
        val top: TopActivity = open(next)
        // Exactly one profile exists after the first registration.
        assertEquals(1, top.realmManager.profile.size)
        assertTrue(texts(top.window.decorView).toString(), texts(top.window.decorView).any { it.contains("山田花子") })
    }

    @Test
    fun validateProfileRefusesEachKindOfBadInput() {
        val activity = firstRegister()
        // Each pair holds a field with its input and the message validateProfile must return. A
        // leading full-width space counts as empty, nine characters exceed the eight-character
        // limit, and a digit or ! is refused.
        val refusals = listOf(
            R.id.fullName to "" to "あなたの「名前」を入力してください。",
            R.id.fullName to "　花子" to "あなたの「名前」を入力してください。",
            R.id.fullName to "山田花子山田花子山" to "あなたの「名前」は８文字以内で入力してください。",
            R.id.fullName to "花子2" to "あなたの「名前」に使用できない文字が入力されています。",
            R.id.targetFullName to " 太郎" to "あの人の「名前」を入力してください。",
            R.id.targetFullName to "太郎!" to "あの人の「名前」に使用できない文字が入力されています。",
        )
        for ((input, message) in refusals) {
            // The form is cleared and a valid own name set before each case, so only one field is
            // wrong at a time.
            activity.profileAllClear()
            activity.fill(R.id.fullName, "山田花子")
            activity.fill(input.first, input.second)
            // The input serves as the assertion message, so a failure names its case.
            assertEquals(input.second, message, activity.validateProfile())
        }
        // Kana fields count only where the app's profile list uses them.
        Prefix.useProfiles.add("fullNameKana")
        try {
            activity.profileAllClear()
            activity.fill(R.id.fullName, "山田花子")
            activity.fill(R.id.fullNameKana, "ヤマダハナコ")
            // Katakana is refused for the kana name.
            assertEquals("あなたの「名前(かな)」にひらがな以外が入力されています。", activity.validateProfile())
            activity.fill(R.id.fullNameKana, "やまだはなこー")
            // Hiragana with the long-vowel mark ー passes, and validateProfile returns success.
            assertEquals("success", activity.validateProfile())
        } finally {
            Prefix.useProfiles.remove("fullNameKana")
        }
        // A refusal is shown and nothing is asked or saved.
        activity.fill(R.id.fullName, "")
        activity.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("あなたの「名前」を入力してください。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.realmManager.profile.size)
    }

    @Test
    fun birthdayWheelWrapsAndClampsTheDayToTheMonth() {
        val picker = wheel(firstRegister())
        // Stepping the day down from 1 wraps to 31 in January 1970.
        picker.tap(R.id.day1)
        assertEquals(listOf("1970", "1", "31"), picker.shown())
        // Stepping the month up to February clamps day 31 to 28, since 1970 is not a leap year.
        picker.tap(R.id.month3)
        assertEquals(listOf("1970", "2", "28"), picker.shown())
        // Two steps down from February pass January and wrap to December; the day stays 28.
        picker.tap(R.id.month1, 2)
        assertEquals(listOf("1970", "12", "28"), picker.shown())
        // Year becomes 1972, the month wraps from 12 to 1, and the day rises from 28 to 31.
        // February then clamps the day to 29 in this leap year.
        picker.swipe(R.id.year2, 2); picker.tap(R.id.month3); picker.tap(R.id.day3, 3); picker.tap(R.id.month3)
        assertEquals(listOf("1972", "2", "29"), picker.shown())
        // Stepping the day up from 29 in a 29-day February wraps to 1.
        picker.tap(R.id.day3)
        assertEquals("1", picker.shown()[2])
        // Forty-three steps down from 1972 show 2030.
        picker.swipe(R.id.year2, -43)
        assertEquals("2030", picker.shown()[0])
        // The picker's fields match the wheel, with a 1-based month: 2 is February.
        assertEquals(listOf(2030, 2, 1), listOf(picker.year, picker.month, picker.day))
    }

    @Test
    fun fromAMenuDetailTheFormLoadsClearsAndReturnsThere() {
        // Registers a first profile so that the form can later be opened from a menu detail.
        val first = firstRegister()
        first.fill(R.id.fullName, "山田花子")
        submitAndConfirm(first)
        val top: TopActivity = open(nextScreen(first))
        top.sendPreResult("love005", top.realmManager.profile)
        val detail: PreResultActivity = open(nextScreen(top))
        // The profile-change button opens the form filled in with the current profile.
        detail.findViewById<View>(R.id.preResultProfileChangeButton).performClick()
        val activity: RegisterActivity = open(nextScreen(detail))
        assertEquals("山田花子", activity.findViewById<EditText>(R.id.fullName).text.toString())
        val picker = wheel(activity)
        // One step up from the 1970 default gives 1971.
        picker.swipe(R.id.year2, 1)
        (picker.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1971年01月01日", activity.findViewById<TextView>(R.id.birthday).text.toString())
        // Clear empties the text fields and resets the birthday to 1970-01-01.
        activity.findViewById<View>(R.id.clearButton).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.fullName).text.toString())
        assertEquals("1970年01月01日", activity.findViewById<TextView>(R.id.birthday).text.toString())
        activity.fill(R.id.fullName, "田中一郎")
        activity.findViewById<View>(R.id.genderM).performClick()
        activity.fill(R.id.targetFullName, "佐藤恵")
        // The partner's birthday uses the platform date dialog, not the wheel.
        activity.findViewById<View>(R.id.targetBirthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1985, 2, 9) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // DatePickerDialog months are 0-based, so month 2 in updateDate is March, and this field
        // is not zero-padded.
        assertEquals("1985年3月9日", activity.findViewById<TextView>(R.id.targetBirthday).text.toString())
        submitAndConfirm(activity)
        // Coming from a detail screen, a confirmed save returns to the detail screen instead of
        // the top screen.
        assertEquals(PreResultActivity::class.java.name, nextScreen(activity).component!!.className)
        val saved = activity.realmManager.lastProfile
        // The save makes a new profile with id 2. The partner's gender was never tapped, yet it is
        // expected as 女性.
        assertEquals(listOf(2, "田中一郎", "19700101", "男性", "佐藤恵", "19850309", "女性"), listOf(saved.id,
            saved.fullName, saved.birthday, saved.gender, saved.targetFullName, saved.targetBirthday, saved.targetGender))
    }

    @Test
    fun aFailedResultFetchHidesTheProgressSoTheUserCanRetry() {
        val activity = firstRegister()
        activity.fill(R.id.fullName, "山田花子")
        val base = System.getProperty("fortune.apiBase")
        // Port 1 makes the result fetch after confirmation fail.
        System.setProperty("fortune.apiBase", "http://127.0.0.1:1")
        try {
            submitAndConfirm(activity)
            idleUntil { shadowOf(latestDialog()).title == "サーバーとの通信に失敗しました。" }
            // OK on the error must leave the progress bar hidden, so the form can be submitted
            // again.
            latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE)
        } finally {
            System.setProperty("fortune.apiBase", base)
        }
        // With the server back, the same form submits and reaches the top screen.
        submitAndConfirm(activity)
        assertEquals(TopActivity::class.java.name, nextScreen(activity).component!!.className)
    }
}
