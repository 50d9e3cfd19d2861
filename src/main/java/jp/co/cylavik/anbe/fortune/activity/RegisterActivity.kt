package jp.co.cylavik.anbe.fortune.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.Prefix.Companion.inputEditTextLength
import jp.co.cylavik.anbe.fortune.Prefix.Companion.useProfiles
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams

/**
 * Each of the four regexes below is applied with matches(), so the whole string must fit the
 * pattern. Because each uses +, an empty string never matches any of them.
 */
class RegisterActivity : CustomActivity() {
    val validateHiragana =
        "^[\\u3040-\\u309F\\\u30fc]+$".toRegex()
    val validateKanji =
        "^[\\u4E00-\\u9FFF]+$".toRegex()
    val validateKatakana =
        "^[\\u30A0-\\u30FF]+$".toRegex()
    /**
     * Matches a string made only of space characters. validateProfile tests only the first
     * character with it, so a name that begins with a space is rejected as empty.
     */
    val space =
        "^[\\u3000\\u0020]+$".toRegex()
    /**
     * Broader character class for name fields, combining the kana and kanji ranges above with a
     * few extra code points, space characters and the ASCII letter ranges A-Z and a-z. A name
     * containing digits or other symbols fails it.
     */
    val allLanguage =
        "^[\\u3040-\\u309F\\\u30fc\\u4E00-\\u9FFF\\u30A0-\\u30FF\\u3005\\u3000\\u0020\\u0041-\\u005A\\u0061-\\u007A]+\$".toRegex()
    val validateSimbol =
        "[-_@+*;:#$%&\\w]+".toRegex()

    /**
     * Picker state: p* back the birthday and birthtime views and t* back the target ones. They are
     * kept as zero-padded decimal strings because the click listeners call toInt() on them to
     * choose the picker's starting value, so they must always hold digits.
     */
    var pYear: String = "1970"
    var pMonth: String = "01"
    var pDay: String = "01"
    var tYear: String = "1970"
    var tMonth: String = "01"
    var tDay: String = "01"
    var pHour: String = "12"
    var pMin: String = "00"
    var tHour: String = "12"
    var tMin: String = "00"

    /**
     * Half-width and full-width Latin letters. The string also contains a space, so any text with
     * a space counts as containing an alphabet.
     */
    val alphabets = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "ａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ" +
            "ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ \u3000"
    /**
     * Half-width and full-width digits 0-9 used by isContainsNumber.
     */
    val numbers = "1234567890１２３４５６７８９０"

    /**
     * Character set scanned by isContainsSimbols. Membership is tested one char at a time, so each
     * entry must be a single UTF-16 unit to be found.
     */
    val simbols = "\u3001\u3002\uff0c\uff0e\u30fb\uff1a\uff1b\u00a5\uff3c~\uff0b-=\uff1d\uff08\uff09\$\uff04!\uff01\uff1f\uff01\u309b\u309c\u00b4\uff40\u00a8\uff3e\uffe3\uff3f\u30fd\u30fe\u309d\u309e\u3003\u4edd\u3006\u3007\u2015\u2010\uff0f\uff3c\uff5e\u2225\uff5c\u2026\u2025\u2018\u2019\u201c\u201d\uff08\uff09\u3014\u3015\uff3b\uff3d\uff5b\uff5d\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\uff0b\uff0d\u00b1\u00d7\u00f7\uff1d\u2260\uff1c\uff1e\u2266\u2267\u221e\u2234\u2642\u2640\u00b0\u2032\u2033\u2103\uffe5\uff04\uffe0\uffe1\uff05\uff03\uff06\uff0a\uff20\u00a7\u2606\u2605\u25cb\u25cf\u25ce\u25c7:\u25c6\u25a1\u25a0\u25b3\u25b2\u25bd\u25bc\u203b\u3012\u2192\u2190\u2191\u2193\u3013\ufffd"

    /**
     * Linear scan that returns true at the first character found in alphabets. Empty text yields
     * false. The two functions below follow the same pattern with their own sets.
     */
    fun isContainsAlphabet(text : String) : Boolean {
        text.forEach {
            if (alphabets.contains(it)) {
                return true
            }
        }
        return false
    }

    fun isContainsSimbols(text: String) : Boolean {
        text.forEach {
            if (simbols.contains(it)) {
                return true
            }
        }
        return false
    }

    fun isContainsNumber(text: String) : Boolean {
        text.forEach {
            if (numbers.contains(it)) {
                return true
            }
        }
        return false
    }

    /**
     * True if text holds at least one letter, space, digit or listed symbol. For example, "山田1"
     * gives true through isContainsNumber, and "" gives false because all three scans find
     * nothing.
     */
    fun isNotJapaneseInput(text: String): Boolean {
        return isContainsAlphabet(text) || isContainsNumber(text) || isContainsSimbols(text)
    }

    /**
     * Order matters here: profileAllClear runs before the saved profile is loaded, so the stored
     * values overwrite the defaults rather than the reverse.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        realmManager.selectedData.beforeViewName


        // fieldNames, instructions and inputtables are parallel lists of 22 entries each. Index i
        // in one must describe the same field as index i in the other two, or the useProfiles loop
        // below would hide the wrong label or input.
        val fieldNames = arrayListOf<String>().apply {
            add("fullName")
            add("fullNameKana")
            add("lastName")
            add("firstName")
            add("lastNameKana")
            add("firstNameKana")
            add("birthday")
            add("birthtime")
            add("fromPref")
            add("blood")
            add("gender")
            add("targetFullName")
            add("targetFullNameKana")
            add("targetLastName")
            add("targetFirstName")
            add("targetLastNameKana")
            add("targetFirstNameKana")
            add("targetBirthday")
            add("targetBirthtime")
            add("targetFromPref")
            add("targetBlood")
            add("targetGender")
        }

        val instructions = arrayListOf<TextView>().apply {
            add(findViewById(R.id.fullNameText))
            add(findViewById(R.id.fullNameKanaText))
            add(findViewById(R.id.lastNameText))
            add(findViewById(R.id.firstNameText))
            add(findViewById(R.id.lastNameKanaText))
            add(findViewById(R.id.firstNameKanaText))
            add(findViewById(R.id.birthdayText))
            add(findViewById(R.id.birthtimeText))
            add(findViewById(R.id.fromPrefText))
            add(findViewById(R.id.bloodText))
            add(findViewById(R.id.genderText))
            add(findViewById(R.id.targetFullNameText))
            add(findViewById(R.id.targetFullNameKanaText))
            add(findViewById(R.id.targetLastNameText))
            add(findViewById(R.id.targetFirstNameText))
            add(findViewById(R.id.targetLastNameKanaText))
            add(findViewById(R.id.targetFirstNameKanaText))
            add(findViewById(R.id.targetBirthdayText))
            add(findViewById(R.id.targetBirthtimeText))
            add(findViewById(R.id.targetFromPrefText))
            add(findViewById(R.id.targetBloodText))
            add(findViewById(R.id.targetGenderText))
        }

        val inputtables = arrayListOf<View>().apply {
            add(findViewById(R.id.fullName))
            add(findViewById(R.id.fullNameKana))
            add(findViewById(R.id.lastName))
            add(findViewById(R.id.firstName))
            add(findViewById(R.id.lastNameKana))
            add(findViewById(R.id.firstNameKana))
            add(findViewById(R.id.birthday))
            add(findViewById(R.id.birthtime))
            add(findViewById(R.id.fromPref))
            add(findViewById(R.id.blood))
            add(findViewById(R.id.genderButton))
            add(findViewById(R.id.targetFullName))
            add(findViewById(R.id.targetFullNameKana))
            add(findViewById(R.id.targetLastName))
            add(findViewById(R.id.targetFirstName))
            add(findViewById(R.id.targetLastNameKana))
            add(findViewById(R.id.targetFirstNameKana))
            add(findViewById(R.id.targetBirthday))
            add(findViewById(R.id.targetBirthtime))
            add(findViewById(R.id.targetFromPref))
            add(findViewById(R.id.targetBlood))
            add(findViewById(R.id.targetGenderButton))
        }

        //日付・時刻の表示に下線を付ける
        findViewById<TextView>(R.id.birthday).paint?.flags =
            Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.targetBirthday).paint?.flags =
            Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.birthtime).paint?.flags =
            Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.targetBirthtime).paint?.flags =
            Paint.UNDERLINE_TEXT_FLAG

        //Prefixで指定したデフォルトプロフィールを使用しないように指定された項目の表示、入力受付の制限
        fieldNames.forEachIndexed { index, name ->
            if (!useProfiles.contains(name)) {
                // Any field whose name is missing from useProfiles has both its label and its
                // input set to GONE, so the user cannot fill it in.
                instructions[index].visibility = View.GONE
                inputtables[index].visibility = View.GONE
            }
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            finish()
        }

        //年月日時分のリスト生成
        val yearList = arrayListOf<String>().apply {
            // Year strings run from 1900 to 2099 (until excludes 2100), which gives 200 four-digit
            // entries.
            for (year in 1900 until 2100) add(String.format("%04d", year))
        }
        val monthList = arrayListOf<String>().apply {
            for (month in 1..12) add(String.format("%02d", month))
        }
        val dayList = arrayListOf<String>().apply {
            for (day in 1..31) add(String.format("%02d", day))
        }
        val hourList = arrayListOf<String>().apply {
            // The hour and minute lists put the unknown marker at index 0, ahead of the numeric
            // values. For example, hourList has 25 entries and "00" sits at index 1.
            add("不明")
            for (hour in 0..23) add(String.format("%02d", hour))
        }
        val minutesList = arrayListOf<String>().apply {
            add("不明")
            for (min in 0..59) add(String.format("%02d", min))
        }

        val fromPrefAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, Prefix.fromPrefList)
        val bloodAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, Prefix.bloodList)

        fromPrefAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // The own and target spinners share one adapter per kind, so they show the same entries in
        // the same order.
        findViewById<RegisterSpinner>(R.id.fromPref).adapter = fromPrefAdapter
        findViewById<RegisterSpinner>(R.id.blood).adapter = bloodAdapter
        findViewById<RegisterSpinner>(R.id.targetFromPref).adapter = fromPrefAdapter
        findViewById<RegisterSpinner>(R.id.targetBlood).adapter = bloodAdapter

        // DatePicker months are 0-based, so month + 1 is both shown and stored. For example, month
        // 2 and day 5 give pMonth "03" and pDay "05".
        val datePickerListener = object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(picker: DatePicker, year: Int, month: Int, day: Int) {
                findViewById<TextView>(R.id.birthday).text = "${year}年${month + 1}月${day}日"
                pYear = year.toString()
                pMonth = if (month + 1 < 10) "0${(month + 1)}" else "${month + 1}"
                pDay = if (day < 10) "0${day}" else "${day}"
            }
        }

        val datePickerListenerForTarget = object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
                // TargetBirthdaySetter is built with this activity and called with the formatted
                // date text, and then the t* date fields are updated so the next dialog opens on
                // the chosen date.
                TargetBirthdaySetter(this@RegisterActivity)("${year}年${month + 1}月${day}日")
                tYear = year.toString()
                tMonth = if (month + 1 < 10) "0${(month + 1)}" else "${month + 1}"
                tDay = if (day < 10) "0${day}" else "${day}"
            }
        }

        val timePickerListenerPro = object: TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(picker: TimePicker, hour: Int, min: Int) {
                BirthtimeSetter(this@RegisterActivity)("${hour}時${min}分")
                // Hours and minutes are padded to two digits. For example, 9:05 stores pHour "09"
                // and pMin "05", while the label shows the unpadded "9時5分".
                pHour = if (hour < 10) "0${hour}" else "${hour}"
                pMin = if (min < 10) "0${min}" else "${min}"
            }
        }

        val timePickerListenerTarget = object: TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(picker: TimePicker, hour: Int, min: Int) {
                TargetBirthtimeSetter(this@RegisterActivity)("${hour}時${min}分")
                tHour = if (hour < 10) "0${hour}" else "${hour}"
                tMin = if (min < 10) "0${min}" else "${min}"
            }
        }

        //ピッカーダイアログの背景を透過して表示する
        val showPickerDialog = { dialog: Dialog ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and up the dialog window's decor background is replaced with a
                // transparent drawable before show(). The !! throws if the dialog has no window.
                dialog.window!!.decorView.background = ColorDrawable(Color.TRANSPARENT)
            }
            dialog.show()
        }

        // The birthday view uses DatePickerClickListener, built from a HideInputWindow and a
        // BirthdaySetter for this activity, instead of the showPickerDialog lambda that the other
        // three views use.
        findViewById<TextView>(R.id.birthday).setOnClickListener(DatePickerClickListener(this, HideInputWindow(this), BirthdaySetter(this)))

        findViewById<TextView>(R.id.targetBirthday).setOnClickListener {
            // tMonth is stored 1-based, so 1 is subtracted to match the 0-based month the picker
            // expects. For example, "12" opens the picker at month index 11.
            showPickerDialog(DatePickerDialogEx(
                this, AlertDialog.THEME_HOLO_LIGHT, datePickerListenerForTarget,
                tYear.toInt(),
                tMonth.toInt() - 1,
                tDay.toInt()
            ))
        }

        findViewById<TextView>(R.id.birthtime).setOnClickListener {
            // The third argument true selects 24-hour mode. If birthtime was loaded as unknown,
            // pHour and pMin keep their current values, so toInt() still succeeds.
            showPickerDialog(TimePickerDialogEx(
                this, AlertDialog.THEME_HOLO_LIGHT, timePickerListenerPro,
                pHour.toInt(),
                pMin.toInt(),
                true
            ))
        }

        findViewById<TextView>(R.id.targetBirthtime).setOnClickListener {
            showPickerDialog(TimePickerDialogEx(
                this, AlertDialog.THEME_HOLO_LIGHT, timePickerListenerTarget,
                tHour.toInt(),
                tMin.toInt(),
                true
            ))
        }

        profileAllClear()

        //realm内にprofileがなければ初回登録として表示する
        if (realmManager.profile.size == 0) {
            // An empty profile list means first registration: the back button and top bar are
            // hidden, so the user cannot leave the screen through that button.
            findViewById<Button>(R.id.backButton).visibility = View.GONE
            findViewById<ImageView>(R.id.topBarBackground).visibility = View.GONE

            // Two opposite alpha animations with the same timing (7 s offset, 2 s duration,
            // reversing, infinite) run on the two stacked images, so one fades out while the other
            // fades in, producing a cross-fade.
            val fadeOutAnimation = AlphaAnimation(1.0f, 0f).apply {
                duration = 2000
                fillAfter = true
                startOffset = 7000
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
            }
            findViewById<ImageView>(R.id.registerImageView3).startAnimation(fadeOutAnimation)

            val fadeInAnimation = AlphaAnimation(0f, 1.0f).apply {
                duration = 2000
                fillAfter = true
                startOffset = 7000
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
            }
            findViewById<ImageView>(R.id.registerImageView4).startAnimation(fadeInAnimation)
        } else {
            findViewById<ImageView>(R.id.registerImageView1).visibility = View.GONE
            findViewById<ImageView>(R.id.registerImageView3).visibility = View.GONE
            findViewById<ImageView>(R.id.registerImageView4).visibility = View.GONE
        }

        //前回登録時のデータをロードコードはじまり
        if (realmManager.profile.size > 0) {
            // Only the name fields, birth date and time, and gender are restored here. The
            // prefecture and blood spinners stay at index 0, where profileAllClear left them.
            val profile = realmManager.lastProfile
            findViewById<EditText>(R.id.fullName).setText(profile.fullName)
            findViewById<EditText>(R.id.fullNameKana).setText(profile.fullNameKana)
            findViewById<EditText>(R.id.lastName).setText(profile.lastName)
            findViewById<EditText>(R.id.firstName).setText(profile.firstName)
            findViewById<EditText>(R.id.lastNameKana).setText(profile.lastNameKana)
            findViewById<EditText>(R.id.firstNameKana).setText(profile.firstNameKana)
            // The stored birthday is read as yyyyMMdd. For example, "19851207" gives pYear "1985",
            // pMonth "12" and pDay "07". A value shorter than 8 characters throws
            // StringIndexOutOfBoundsException.
            pYear = profile.birthday.substring(0, 4)
            pMonth = profile.birthday.substring(4, 6)
            pDay = profile.birthday.substring(6, 8)
            findViewById<TextView>(R.id.birthday).text = "${pYear}年${pMonth}月${pDay}日"
            if (profile.birthtimeUnknown) {
                findViewById<TextView>(R.id.birthtime).text = "不明"
            } else {
                // The stored birthtime is read as HHmm. For example, "0930" gives pHour "09" and
                // pMin "30".
                pHour = profile.birthtime.substring(0, 2)
                pMin = profile.birthtime.substring(2, 4)
                findViewById<TextView>(R.id.birthtime).text = "${pHour}時${pMin}分"
            }
            // Only the exact value "男性" selects genderM. Any other stored value, including an
            // empty one, checks genderF.
            findViewById<RadioGroup>(R.id.genderButton).check((if (profile.gender == "男性") findViewById<RadioButton>(R.id.genderM) else findViewById(R.id.genderF)).id)

            // The target fields are filled only when isTargetProfileFound accepts the stored
            // profile. Otherwise they keep the cleared defaults.
            if (isTargetProfileFound(profile)) {
                findViewById<EditText>(R.id.targetFullName).setText(profile.targetFullName)
                findViewById<EditText>(R.id.targetFullNameKana).setText(profile.targetFullNameKana)
                findViewById<EditText>(R.id.targetLastName).setText(profile.targetLastName)
                findViewById<EditText>(R.id.targetFirstName).setText(profile.targetFirstName)
                findViewById<EditText>(R.id.targetLastNameKana).setText(profile.targetLastNameKana)
                findViewById<EditText>(R.id.targetFirstNameKana).setText(profile.targetFirstNameKana)
                tYear = profile.targetBirthday.substring(0, 4)
                tMonth = profile.targetBirthday.substring(4, 6)
                tDay = profile.targetBirthday.substring(6, 8)
                findViewById<TextView>(R.id.targetBirthday).text = "${tYear}年${tMonth}月${tDay}日"
                if (profile.targetBirthtimeUnknown) {
                    findViewById<TextView>(R.id.targetBirthtime).text = "不明"
                } else {
                    tHour = profile.targetBirthtime.substring(0, 2)
                    tMin = profile.targetBirthtime.substring(2, 4)
                    findViewById<TextView>(R.id.targetBirthtime).text = "${tHour}時${tMin}分"
                }
                findViewById<RadioGroup>(R.id.targetGenderButton).check((if (profile.targetGender == "男性") findViewById<RadioButton>(R.id.targetGenderM) else findViewById(R.id.targetGenderF)).id)
            }
        }
        //前回登録時のデータをロードコードおわり

        findViewById<ImageButton>(R.id.clearButton).setOnClickListener {
            // Clearing does not touch the gender radio groups, so a selected gender survives the
            // clear button.
            profileAllClear()
        }

        //入力内容を検証して保存する
        findViewById<ImageButton>(R.id.submitButton).setOnClickListener(RegisterConfirmClickListener(this))

        // The custom scroll view and the four spinners each receive this activity.
        findViewById<RegisterScrollView>(R.id.scrollView).setTargetActivity(this)
        findViewById<RegisterSpinner>(R.id.fromPref).setTargetSpinnerActivity(this)
        findViewById<RegisterSpinner>(R.id.blood).setTargetSpinnerActivity(this)
        findViewById<RegisterSpinner>(R.id.targetFromPref).setTargetSpinnerActivity(this)
        findViewById<RegisterSpinner>(R.id.targetBlood).setTargetSpinnerActivity(this)
    }

    fun profileAllClear() {
        //入力フォームのクリアコードはじまり
        findViewById<EditText>(R.id.fullName).setText("")
        // Setting "" on every text field means each field is empty after the clear, and
        // validateProfile will then report the first required field.
        findViewById<EditText>(R.id.fullNameKana).setText("")

        findViewById<EditText>(R.id.lastName).setText("")
        findViewById<EditText>(R.id.lastNameKana).setText("")

        findViewById<EditText>(R.id.firstName).setText("")
        findViewById<EditText>(R.id.firstNameKana).setText("")

        // The label and the backing fields are reset together. If only the text changed, the next
        // picker would open on the old date.
        findViewById<TextView>(R.id.birthday).text = "1970年01月01日"
        pYear = "1970"
        pMonth = "01"
        pDay = "01"

        findViewById<RegisterSpinner>(R.id.fromPref).setSelection(0)
        findViewById<RegisterSpinner>(R.id.blood).setSelection(0)

        findViewById<TextView>(R.id.birthtime).text = "12時00分"
        pHour = "12"
        pMin = "00"

        findViewById<EditText>(R.id.targetFullName).setText("")
        findViewById<EditText>(R.id.targetFullNameKana).setText("")

        findViewById<EditText>(R.id.targetLastName).setText("")
        findViewById<EditText>(R.id.targetLastNameKana).setText("")

        findViewById<EditText>(R.id.targetFirstName).setText("")
        findViewById<EditText>(R.id.targetFirstNameKana).setText("")

        findViewById<TextView>(R.id.targetBirthday).text = "1970年01月01日"
        tYear = "1970"
        tMonth = "01"
        tDay = "01"

        findViewById<RegisterSpinner>(R.id.targetFromPref).setSelection(0)
        findViewById<RegisterSpinner>(R.id.targetBlood).setSelection(0)

        findViewById<TextView>(R.id.targetBirthtime).text = "12時00分"
        tHour = "12"
        tMin = "00"
        //入力フォームのクリアコードおわり
    }

    /**
     * Runs checks in a fixed order and returns the message for the first failure, or "success"
     * when every check passes. The user's fields are all mandatory when listed in useProfiles. The
     * target full name may be empty, but its kana may not.
     */
    fun validateProfile() : String {
        if (useProfiles.contains("fullName")) {
            if (findViewById<EditText>(R.id.fullName).text.toString() == "") return "あなたの「名前」を入力してください。"
            // text[0] is safe here only because the empty check just above has already returned on
            // "".
            if (space.matches(findViewById<EditText>(R.id.fullName).text[0].toString())) return "あなたの「名前」を入力してください。"
            if (findViewById<EditText>(R.id.fullName).text.toString().length > inputEditTextLength) return "あなたの「名前」は８文字以内で入力してください。"
        }
        // This check sits outside the block above but repeats the useProfiles guard, so a hidden
        // fullName field is never tested against allLanguage.
        if (!allLanguage.matches(findViewById<EditText>(R.id.fullName).text.toString()) && useProfiles.contains("fullName")) return "あなたの「名前」に使用できない文字が入力されています。"

        if (useProfiles.contains("fullNameKana")) {
            if (findViewById<EditText>(R.id.fullNameKana).text.toString() == "") return "あなたの「名前(かな)」を入力してください。"
            if (findViewById<EditText>(R.id.fullNameKana).text.toString().length > inputEditTextLength) return "あなたの「名前(かな)」は８文字以内で入力してください。"
        }
        // For an empty kana, the empty-check message comes first. This hiragana check is reached
        // only with non-empty text whenever the field is in useProfiles.
        if (!validateHiragana.matches(findViewById<EditText>(R.id.fullNameKana).text.toString()) && useProfiles.contains("fullNameKana")) return "あなたの「名前(かな)」にひらがな以外が入力されています。"

        if (useProfiles.contains("lastName")) {
            if (findViewById<EditText>(R.id.lastName).text.toString() == "") return "あなたの「姓」を入力してください。"
            if (findViewById<EditText>(R.id.lastName).text.toString().length > inputEditTextLength) return "あなたの「姓」は${inputEditTextLength}文字以内で入力してください。"
            if (!allLanguage.matches(findViewById<EditText>(R.id.lastName).text.toString()) && useProfiles.contains("lastName")) return "あなたの「姓」に使用できない文字が入力されています。"
        }
        if (useProfiles.contains("firstName")) {
            if (findViewById<EditText>(R.id.firstName).text.toString() == "") return "あなたの「名」を入力してください。"
            if (findViewById<EditText>(R.id.firstName).text.toString().length > inputEditTextLength) return "あなたの「名」は${inputEditTextLength}文字以内で入力してください。"
            if (!allLanguage.matches(findViewById<EditText>(R.id.firstName).text.toString()) && useProfiles.contains("firstName")) return "あなたの「名」に使用できない文字が入力されています。"
        }

        if (useProfiles.contains("lastNameKana")) {
            if (findViewById<EditText>(R.id.lastNameKana).text.toString() == "") return "あなたの「姓(かな)」を入力してください。"
            if (findViewById<EditText>(R.id.lastNameKana).text.toString().length > inputEditTextLength) return "あなたの「姓(かな)」は８文字以内で入力してください。"
        }
        if (useProfiles.contains("firstNameKana")) {
            if (findViewById<EditText>(R.id.firstNameKana).text.toString() == "") return "あなたの「名(かな)」を入力してください。"
            if (findViewById<EditText>(R.id.firstNameKana).text.toString().length > inputEditTextLength) return "あなたの「名(かな)」は８文字以内で入力してください。"
        }

        if (!validateHiragana.matches(findViewById<EditText>(R.id.lastNameKana).text.toString()) && useProfiles.contains("lastNameKana")) return "あなたの「姓(かな)」にひらがな以外が入力されています。"
        if (!validateHiragana.matches(findViewById<EditText>(R.id.firstNameKana).text.toString()) && useProfiles.contains("firstNameKana")) return "あなたの「名(かな)」にひらがな以外が入力されています。"

        if (useProfiles.contains("targetFullName")) {
            // The first-character space test runs only on non-empty text. An empty target full
            // name is allowed and falls through to the length check, which 0 always passes.
            if (findViewById<EditText>(R.id.targetFullName).text.toString() != "" &&
                space.matches(findViewById<EditText>(R.id.targetFullName).text[0].toString())) {
                return "あの人の「名前」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetFullName).text.toString().length > inputEditTextLength) {
                return "あの人の「名前」は８文字以内で入力してください。"
            }
        }
        if (!allLanguage.matches(findViewById<EditText>(R.id.targetFullName).text.toString()) && useProfiles.contains("targetFullName") && findViewById<EditText>(R.id.targetFullName).text.toString() != "") {
            return "あの人の「名前」に使用できない文字が入力されています。"
        }

        // Unlike the target full name, the target full-name kana is required whenever it is listed
        // in useProfiles.
        if (useProfiles.contains("targetFullNameKana")) {
            if (findViewById<EditText>(R.id.targetFullNameKana).text.toString() == "") {
                return "あの人の「名前(かな)」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetFullNameKana).text.toString().length > inputEditTextLength) {
                return "あの人の「名前(かな）」は８文字以内で入力してください。"
            }
        }

        // The hiragana check runs only for non-empty text, and the empty case has already returned
        // above when the field is listed.
        if (useProfiles.contains("targetFullNameKana") && findViewById<EditText>(R.id.targetFullNameKana).text.toString() != "") {
            if (!validateHiragana.matches(findViewById<EditText>(R.id.targetFullNameKana).text.toString()) && useProfiles.contains(
                    "targetFullNameKana"
                )
            ) {
                return "あの人の「名前(かな)」にひらがな以外が入力されています。"
            }
        }
        //あの人の姓名がすべて未入力なら以降の検証は行わない
        if (findViewById<EditText>(R.id.targetLastName).text.toString() == "" && findViewById<EditText>(R.id.targetLastNameKana).text.toString() == "" && findViewById<EditText>(R.id.targetFirstName).text.toString() == "" && findViewById<EditText>(R.id.targetFirstNameKana).text.toString() == "") {
            // When the target's last name, first name and both kana are all empty, validation
            // stops here with "success", so none of the split target-name rules below apply.
            return "success"
        }
        if (useProfiles.contains("targetLastName")) {
            if (findViewById<EditText>(R.id.targetLastName).text.toString() == "") {
                return "あの人の「姓」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetLastName).text.toString().length > inputEditTextLength) {
                return "あの人の「姓」は${inputEditTextLength}文字以内で入力してください。"
            }
        }

        // Reached only when at least one target split-name field is non-empty. For example,
        // entering only targetFirstName makes an empty targetLastName fail with the "姓" message
        // above.
        if (!allLanguage.matches(findViewById<EditText>(R.id.targetLastName).text.toString()) && useProfiles.contains("targetLastName") && findViewById<EditText>(R.id.targetLastName).text.toString() != "") {
            return "あの人の「姓」に使用できない文字が入力されています。"
        }

        if (useProfiles.contains("targetFirstName")) {
            if (findViewById<EditText>(R.id.targetFirstName).text.toString() == "") {
                return "あの人の「名」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetFirstName).text.toString().length > inputEditTextLength) {
                return "あの人の「名」は${inputEditTextLength}文字以内で入力してください。"
            }
        }

        if (!allLanguage.matches(findViewById<EditText>(R.id.targetFirstName).text.toString()) && useProfiles.contains("targetFirstName") && findViewById<EditText>(R.id.targetFirstName).text.toString() != "") {
            return "あの人の「名」に使用できない文字が入力されています。"
        }

        if (useProfiles.contains("targetLastNameKana")) {
            if (findViewById<EditText>(R.id.targetLastNameKana).text.toString() == "") {
                return "あの人の「姓(かな)」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetLastNameKana).text.toString().length > inputEditTextLength) {
                return "あの人の「姓(かな)」は８文字以内で入力してください。"
            }
        }

        if (useProfiles.contains("targetFirstNameKana")) {
            if (findViewById<EditText>(R.id.targetFirstNameKana).text.toString() == "") {
                return "あの人の「名(かな)」を入力してください。"
            }
            if (findViewById<EditText>(R.id.targetFirstNameKana).text.toString().length > inputEditTextLength) {
                return "あの人の「名(かな)」は８文字以内で入力してください。"
            }
        }

        useProfiles.contains("targetLastName")
        // The hiragana checks for the target's last and first kana come after all the empty and
        // length checks, so an empty or over-long kana reports that problem before a character
        // problem.
        if (!validateHiragana.matches(findViewById<EditText>(R.id.targetLastNameKana).text.toString()) && useProfiles.contains(
                "targetLastNameKana"
            )
        ) {
            return "あの人の「姓(かな)」にひらがな以外が入力されています。"
        }
        if (!validateHiragana.matches(findViewById<EditText>(R.id.targetFirstNameKana).text.toString()) && useProfiles.contains(
                "targetFirstNameKana"
            )
        ) {
            return "あの人の「名(かな)」にひらがな以外が入力されています。"
        }

        // Reached only when every applicable check has passed. The literal "success" is the only
        // non-error result this method returns.
        return "success"
    }

    /**
     * Decides from a saved profile whether target data exists: a full name or full kana alone is
     * enough, but the split names count only in pairs. For example, a targetLastName with an empty
     * targetFirstName and empty kana gives false.
     */
    fun isTargetProfileFound(profile: ProfileParams) : Boolean {
        if (profile.targetFullName != "" || profile.targetFullNameKana != "") return true
        if (profile.targetLastName != "" && profile.targetFirstName != "") return true
        return profile.targetLastNameKana != "" && profile.targetFirstNameKana != ""
    }

    //あの人の名前情報が入力されているかどうか
    fun isInputedTargetProfile() : Boolean {
        // Applies the same rule as isTargetProfileFound, but reads the current EditText contents
        // instead of a saved profile.
        if (findViewById<EditText>(R.id.targetFullName).text.toString() != "" ||
            findViewById<EditText>(R.id.targetFullNameKana).text.toString() != "") {
            return true
        }
        if (findViewById<EditText>(R.id.targetLastName).text.toString() != "" &&
            findViewById<EditText>(R.id.targetFirstName).text.toString() != "") {
            return true
        }
        return (findViewById<EditText>(R.id.targetLastNameKana).text.toString() != "" &&
                findViewById<EditText>(R.id.targetFirstNameKana).text.toString() != "")
    }

    fun hideInputBoard() {
        this.currentFocus?.let { view ->
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Does nothing when no view has focus. Otherwise it hides the keyboard using the
            // focused view's window token.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * This runs only for touches that no view consumed, so tapping empty space hides the keyboard
     * before the default handling runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideInputBoard()
        return super.onTouchEvent(event)
    }
}
