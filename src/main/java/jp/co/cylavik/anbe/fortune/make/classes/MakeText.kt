/*
 * Creates TextViews with their text, size in sp and colour; one overload also attaches
 * RelativeLayout params with a single rule against refID, which makeSubMenu casts and adjusts.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

fun makeText(context: Context, text: String, textSize: Float, textColor: Int, size: Point, refID: Int, option: Int): TextView {
    val textView = TextView(context, null)
    textView.text = text
    textView.textSize = textSize
    textView.setTextColor(textColor)
    // Any exception is swallowed, and the view is returned without these params.
    try {
        val layoutParams = RelativeLayout.LayoutParams(size.x, size.y)
        layoutParams.addRule(option, refID)
        textView.layoutParams = layoutParams
    }catch (e: Exception) {}
    return textView
}

/**
 * Sets no layout params; the caller supplies them when adding the view.
 */
fun makeText(context: Context, text: String, textSize: Float, textColor: Int): TextView {
    val textView = TextView(context, null)
    textView.text = text
    textView.textSize = textSize
    textView.setTextColor(textColor)
    return textView
}
