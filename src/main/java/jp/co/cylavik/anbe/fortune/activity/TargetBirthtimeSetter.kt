/*
 * Function object that writes the given string into the activity's target-person birth-time text
 * view, replacing its text.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.TextView
import jp.co.cylavik.anbe.fortune.R

class TargetBirthtimeSetter (private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        activity.findViewById<TextView>(R.id.targetBirthtime).text = value
    }
}
