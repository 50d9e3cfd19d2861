/*
 * Handles the registration confirm button: it validates the form, asks for confirmation, then
 * builds a ProfileParams from the on-screen fields and the activity's stored date and time strings
 * and saves it. After saving, control returns to PreResult or AdditionalUpdate when that name
 * appears in the stored beforeViewName. Otherwise the free result for the new profile is saved
 * before moving to the top screen. The progress bar's visibility acts as a busy flag shared by the
 * save step and the connection-error handler.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams

class RegisterConfirmClickListener (private val activity: RegisterActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // validateProfile returns a string: the literal "success" means the form is valid, and any
        // other value is a message for the user.
        val validationResult = activity.validateProfile()

        if (validationResult == "success") {
            showAlertDialog(activity,
                    "プロフィール登録確認",
                    "このプロフィールで登録してよろしいですか？",
                    "OK", "CANCEL",
                    {
                        // The profile list is read here only for its size, which sets the new id.
                        val profile = activity.realmManager.profile

                        val params = ProfileParams()

                        // The id is one more than the current count, e.g. 3 stored profiles give
                        // id 4.
                        params.id = profile.size + 1
                        params.fullName = activity.findViewById<EditText>(R.id.fullName).text.toString()
                        params.fullNameKana = activity.findViewById<EditText>(R.id.fullNameKana).text.toString()
                        params.lastName = activity.findViewById<EditText>(R.id.lastName).text.toString()
                        params.firstName = activity.findViewById<EditText>(R.id.firstName).text.toString()
                        params.lastNameKana = activity.findViewById<EditText>(R.id.lastNameKana).text.toString()
                        params.firstNameKana = activity.findViewById<EditText>(R.id.firstNameKana).text.toString()
                        // Concatenates the zero-padded parts with no separator, e.g. "1990" + "04"
                        // + "07" gives "19900407".
                        params.birthday = activity.pYear + activity.pMonth + activity.pDay
                        params.birthtime = activity.pHour + activity.pMin
                        // The unknown flag is only ever set to true here; when the label is
                        // anything other than 不明, the field keeps its ProfileParams default.
                        if (activity.findViewById<TextView>(R.id.birthtime).text == "不明") {
                            params.birthtimeUnknown = true
                        }
                        // The self prefecture is stored as the selected item's text, unlike the
                        // target prefecture below, which is stored as an index.
                        params.fromPref = activity.findViewById<RegisterSpinner>(R.id.fromPref).selectedItem.toString()
                        params.blood = activity.findViewById<RegisterSpinner?>(R.id.blood)?.selectedItem.toString()
                        // The Elvis operator picks 女性 whenever the then expression yields null, so
                        // only a checked male button gives 男性.
                        params.gender = with(activity) { findViewById<RadioButton>(R.id.genderM).isChecked.then("男性") } ?: "女性"

                        // Target fields are filled only when the activity reports a target profile
                        // was entered; otherwise they keep their defaults.
                        if (activity.isInputedTargetProfile()) {
                            params.targetFullName = activity.findViewById<EditText>(R.id.targetFullName).text.toString()
                            params.targetFullNameKana = activity.findViewById<EditText>(R.id.targetFullNameKana).text.toString()
                            params.targetLastName = activity.findViewById<EditText>(R.id.targetLastName).text.toString()
                            params.targetFirstName = activity.findViewById<EditText>(R.id.targetFirstName).text.toString()
                            params.targetLastNameKana = activity.findViewById<EditText>(R.id.targetLastNameKana).text.toString()
                            params.targetFirstNameKana = activity.findViewById<EditText>(R.id.targetFirstNameKana).text.toString()
                            params.targetBirthday = activity.tYear + activity.tMonth + activity.tDay
                            params.targetBirthtime = activity.tHour + activity.tMin
                            if (activity.findViewById<TextView>(R.id.targetBirthtime).text == "不明") {
                                params.targetBirthtimeUnknown = true
                            }
                            // Stores the position of the selected item in Prefix.fromPrefList as a
                            // string, e.g. the third entry gives "2"; an item absent from the list
                            // gives "-1".
                            params.targetFromPref = Prefix.fromPrefList.indexOf(activity.findViewById<RegisterSpinner>(R.id.targetFromPref).selectedItem).toString()
                            params.targetBlood = activity.findViewById<RegisterSpinner?>(R.id.targetBlood)?.selectedItem.toString()
                            params.targetGender = with(activity) { findViewById<RadioButton>(R.id.targetGenderM).isChecked.then("男性") } ?: "女性"
                        }

                        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
                        // A visible progress bar means a save is already under way, so repeated
                        // taps skip saving a second profile.
                        if (progressBar.visibility != View.VISIBLE) {
                            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                            // The profile is saved before selectedData is read and before any
                            // navigation, so every branch below sees it stored.
                            activity.realmManager.saveProfile(params)

                            val selectedData = activity.realmManager.selectedData

                            // Return to the screen that opened registration, otherwise save the free result
                            if (selectedData.beforeViewName.contains("PreResult")) {
                                activity.presentNextActivity(activity, Intent(activity, PreResultActivity::class.java), false, "right")
                            } else if (selectedData.beforeViewName.contains("AdditionalUpdate")) {
                                activity.presentNextActivity(activity, Intent(activity, AdditionalUpdateActivity::class.java), false, "right")
                            } else {
                                val profiles = activity.realmManager.profile
                                // Looks up the free content item whose free result is saved for
                                // the new profile.
                                val contentsInfo = activity.realmManager.getContentsInfo("ABC", "free001")

                                // The id of the last profile in the list is used as the new
                                // profile's id. On success ProfileSavedCallback moves to the top
                                // screen; on failure the connection-error dialog runs
                                // ConnectionErrorHandler.
                                CommonMethods.saveResult(
                                        activity.realmManager,
                                        contentsInfo,
                                        profiles.last()!!.id,
                                        ProfileSavedCallback(profiles),
                                        {
                                            // Hiding the progress bar in the handler clears the
                                            // busy flag checked above, so the user can confirm
                                            // again.
                                            activity.connectionError(activity, ConnectionErrorHandler())
                                        }
                                )
                            }
                        }
                    },
                    {}
            )
        } else {
            // Shows the validation message briefly; nothing is saved and no dialog opens.
            Toast.makeText(activity, validationResult, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs once the free result of the new profile is saved: goes on to the top screen.
     */
    inner class ProfileSavedCallback(profiles: RealmResults<ProfileParams>) : () -> Unit {

        override fun invoke() {
            activity.presentNextActivity(activity, Intent(activity, TopActivity::class.java), true, "right")
        }
    }

    /**
     * Runs after the connection-error dialog: hides the progress bar so the user can retry.
     */
    inner class ConnectionErrorHandler : () -> Unit {

        override fun invoke() {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
    }
}
