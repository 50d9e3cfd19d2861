/*
 * A scroll view that asks the registration activity to hide the keyboard on every touch event,
 * then scrolls as usual.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * The register screen's scroll view: touching or scrolling it closes the soft keyboard.
 */
class RegisterScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    /**
     * Null until setTargetActivity is called; until then, touches only scroll.
     */
    private var activity: RegisterActivity? = null

    fun setTargetActivity(activity: RegisterActivity) {
        this.activity = activity
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        activity?.hideInputBoard()
        // The event always goes on to ScrollView, so hiding the keyboard never consumes it.
        return super.onTouchEvent(event)
    }
}
