/*
 * Lays out the icon ads stored by RealmManager as a vertical root of centered rows. Each row holds
 * up to four 60 dp images, and tapping one sends a view intent for its link.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.model.IdManager
import jp.co.cylavik.anbe.fortune.model.realm.RealmManager

/**
 * The saved icon ads, four to a row. Each icon opens its link.
 */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, context: Context): LinearLayout {
    val rootLayout = LinearLayout(context, null)
    rootLayout.orientation = LinearLayout.VERTICAL
    rootLayout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    rootLayout.id = idManager.newId

    val iconSize = convertDpToPixel(context, 60f)
    val margin = convertDpToPixel(context, 8f)
    // This is only a starting value, because index 0 always replaces it. With no icon ads the root
    // has no rows.
    var rowLayout = LinearLayout(context, null)
    for ((index, iconAd) in realmManager.getIconAdData().withIndex()) {
        // Every fourth icon starts a new row, so nine icons give rows of four, four and one, with
        // the last icon centered.
        if (index % 4 == 0) {
            rowLayout = LinearLayout(context, null)
            rowLayout.gravity = Gravity.CENTER_HORIZONTAL
            rootLayout.addView(rowLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val icon = makeImage(context, iconAd.iconUrl, Point(iconSize, iconSize), 0, 0)
        icon.contentDescription = iconAd.name
        // The link is copied out now, so a later tap reads no Realm object, which saveIconAdData
        // may have deleted by then.
        val linkUrl = iconAd.linkUrl
        icon.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
        }
        // These params replace the RelativeLayout ones that makeImage set. Each icon takes 60 + 2
        // × 8 = 76 dp of width, so a full row is 304 dp.
        val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
        iconParams.setMargins(margin, margin, margin, margin)
        rowLayout.addView(icon, iconParams)
    }
    return rootLayout
}
