/*
 * Function object that writes the given string into the activity's birthday text view, replacing
 * its previous text.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.widget.TextView
import jp.co.cylavik.anbe.fortune.R

class BirthdaySetter (private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        activity.findViewById<TextView>(R.id.birthday).text = value
    }
}
