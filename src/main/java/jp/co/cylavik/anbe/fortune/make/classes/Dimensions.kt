/*
 * Pixel arithmetic for layouts built in code, based on display density and width.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.graphics.Point

fun convertDpToPixel(context: Context, dp: Float): Int {
    // toInt truncates: 10 dp at density 2.625 is 26.25, so 26 px.
    return (dp * context.resources.displayMetrics.density).toInt()
}

/**
 * Widens a size to ratio × the display width and keeps its proportion. For example, 640 × 96 at
 * ratio 1 on a 1080 px display gives 1080 × 162.
 */
fun calculationWebViewFitIncreaseWidth(context: Context, ratio: Float, size: Point): Point {
    val width = (context.resources.displayMetrics.widthPixels * ratio).toInt()
    // Integer division truncates the height, and a zero size.x throws ArithmeticException.
    return Point(width, width * size.y / size.x)
}
