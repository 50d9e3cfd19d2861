/*
 * A spinner that asks the registration activity to hide the keyboard on every touch event, then
 * behaves as usual.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Spinner

/**
 * The register screen's spinner: a touch closes the soft keyboard before the list opens.
 */
class RegisterSpinner(context: Context, attrs: AttributeSet) : Spinner(context, attrs) {
    /**
     * Null until setTargetSpinnerActivity is called; until then, touches are handled normally.
     */
    private var activity: RegisterActivity? = null

    fun setTargetSpinnerActivity(activity: RegisterActivity) {
        this.activity = activity
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        activity?.hideInputBoard()
        // The event always goes on to Spinner, so hiding the keyboard never consumes it.
        return super.onTouchEvent(event)
    }
}
