/*
 * Function object that writes the given string into the activity's birth-time text view, replacing
 * whatever it showed before.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.TextView
import jp.co.cylavik.anbe.fortune.R

class BirthtimeSetter (private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        activity.findViewById<TextView>(R.id.birthtime).text = value
    }
}
