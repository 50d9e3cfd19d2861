/*
 * Hides the soft keyboard attached to the activity's currently focused view; when no view has
 * focus, the call does nothing.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager

class HideInputWindow(private val activity: RegisterActivity) : () -> Unit {

    override fun invoke() {
        activity.currentFocus?.let {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
