/*
 * Small helpers for the view code: a color lookup, a fade on any view, and then. then returns
 * other only when the Boolean is true, so a true receiver whose other is null still falls to the
 * elvis default.
 */
package jp.co.cylavik.anbe.fortune.commons

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.animation.AlphaAnimation

/**
 * ContextCompat picks the right platform call for the device's API level.
 */
fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

/**
 * Returns null when false, so an elvis operator can supply the other branch.
 */
fun <T> Boolean.then(other: T): T? = if (this) other else null

/**
 * Fades the view from one alpha to another after startOffset milliseconds; the view keeps the
 * last alpha.
 */
fun View.setAlphaAnimation(from: Float, to: Float, duration: Long, startOffset: Long) {
    val alphaAnimation = AlphaAnimation(from, to)
    alphaAnimation.duration = duration
    alphaAnimation.startOffset = startOffset
    alphaAnimation.fillAfter = true
    startAnimation(alphaAnimation)
}
