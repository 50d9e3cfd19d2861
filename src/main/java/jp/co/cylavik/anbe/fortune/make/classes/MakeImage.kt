/*
 * Makes image views and image buttons sized by a Point in RelativeLayout params. setImage serves
 * both makers: it takes the picture from a URL through Glide or from a drawable by name, then
 * applies size and placement.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.graphics.Point
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide

/**
 * name is a drawable name, or an image URL starting with "http" that Glide loads.
 */
fun makeImage(context: Context, name: String, size: Point, refID: Int, option: Int): ImageView {
    val imageView = ImageView(context, null)
    setImage(context, imageView, name, size, refID, option)
    return imageView
}

fun makeImageButton(context: Context, name: String, size: Point, refID: Int, option: Int): ImageButton {
    val imageButton = ImageButton(context, null)
    // The image is the whole button, so the platform's button frame is dropped.
    imageButton.background = null
    imageButton.scaleType = ImageView.ScaleType.FIT_CENTER
    setImage(context, imageButton, name, size, refID, option)
    return imageButton
}

fun loadImage(context: Context, imageView: ImageView, url: String) {
    // Glide loads asynchronously and ties the request to the lifecycle of context.
    Glide.with(context).load(url).into(imageView)
}

private fun setImage(context: Context, imageView: ImageView, name: String, size: Point, refID: Int, option: Int) {
    // Any name beginning with http, https included, counts as a URL.
    if (name.startsWith("http")) {
        loadImage(context, imageView, name)
    } else {
        // getIdentifier looks the name up at runtime and gives 0 when no drawable has it.
        imageView.setImageResource(context.resources.getIdentifier(name, "drawable", context.packageName))
    }
    // A WRAP_CONTENT side follows the image's proportion.
    imageView.adjustViewBounds = true
    val layoutParams = RelativeLayout.LayoutParams(size.x, size.y)
    // Callers pass option 0 and refID 0 for no placement, as with makeText.
    layoutParams.addRule(option, refID)
    imageView.layoutParams = layoutParams
}
