/*
 * Builds menu title rows as RelativeLayouts. The main function stacks the name over a category and
 * price line, and on a tap it either asks for a review or runs touchProcess. The ranking variant
 * sets a rank icon to the left of such a row. All ids come from idManager, in order.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.ViewGroup
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.activity.CustomActivity
import jp.co.cylavik.anbe.fortune.activity.MenuTitleReviewAction
import jp.co.cylavik.anbe.fortune.commons.getColor
import jp.co.cylavik.anbe.fortune.commons.then
import jp.co.cylavik.anbe.fortune.model.IdManager
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams

/**
 * A menu's title row: its name and, below it, its category (when showCategory) and price state.
 * isHeader marks the title at the top of the menu's own screen: larger, and never asking for a
 * review. Elsewhere a menu of a category in Prefix.hasProblemAppleReviewCategory is opened by a
 * review, so a tap asks for it while spm.reviewd is false instead of running touchProcess.
 */
fun makeMenuTitle(spm: SharedPreferencesManager, context: Context, idManager: IdManager, contentsInfoParams: ContentsInfoParams, displayWidth: Int, showCategory: Boolean, isPurchased: Boolean, isHeader: Boolean, refId: Int, option: Int, touchProcess: () -> Unit): RelativeLayout {
    val rootLayout = RelativeLayout(context, null)

    val padding = convertDpToPixel(context, 10f)
    rootLayout.setPadding(padding, padding, padding, padding)
    rootLayout.setBackgroundResource(R.drawable.menu_title_background)

    // Any <br> in the name becomes a line break. The text size is 18 for a header and 16
    // otherwise.
    val titleText = makeText(context, contentsInfoParams.name.replace("<br>", "\n"), isHeader.then(18f) ?: 16f, Color.WHITE, Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), 0, 0)
    titleText.id = idManager.newId
    rootLayout.addView(titleText)

    // Order matters here. A purchased menu shows the purchased label whatever its price, and a
    // price of "0" shows the free label even when oldPrice differs.
    val priceState = when {
        isPurchased -> "購入済み"
        contentsInfoParams.price == "0" -> "無料"
        // A changed price shows both prices: oldPrice "800" and price "500" give "通常価格 800円 →
        // 500円". The strings are compared, not numbers.
        contentsInfoParams.price != contentsInfoParams.oldPrice -> "通常価格 " + contentsInfoParams.oldPrice + "円 → " + contentsInfoParams.price + "円"
        else -> contentsInfoParams.price + "円"
    }
    val categoryText = showCategory.then("【" + contentsInfoParams.category + "】 ") ?: ""
    // At this point beforeId is the title's id, set just above. Any newId call in between would
    // anchor the price line to the wrong view.
    val priceText = makeText(context, categoryText + priceState, 13f, getColor(context, R.color.colorAccent), Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, RelativeLayout.BELOW)
    priceText.id = idManager.newId
    rootLayout.addView(priceText)

    // A category matches when it contains any listed string as a substring. A purchased menu or a
    // header never asks for a review.
    val isOpenedByReview = !isHeader && !isPurchased && Prefix.hasProblemAppleReviewCategory.any { contentsInfoParams.category.contains(it) }
    rootLayout.setOnClickListener {
        // The cast requires context to be a CustomActivity. spm.reviewd is read on every tap, so
        // once it turns true the tap goes to touchProcess.
        if (isOpenedByReview && !spm.reviewd) MenuTitleReviewAction(context as CustomActivity)() else touchProcess()
    }

    val layoutParams = RelativeLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(option, refId)
    rootLayout.layoutParams = layoutParams
    // The row takes its id last, so a following block anchors below the whole row.
    rootLayout.id = idManager.newId
    return rootLayout
}

/**
 * The ranking row: the rank icon, with the menu's title row to its right. The icon is 60 units of
 * a 568-unit wide display.
 */
fun makeMenuTitle(context: Context, idManager: IdManager, contentsInfoParams: ContentsInfoParams, displayWidth: Int, iconImageName: String, touchProcess: () -> Unit): RelativeLayout {
    val rootLayout = RelativeLayout(context, null)

    // Integer math: on a 1136 px display the icon is 1136 × 60 / 568 = 120 px, and the title row
    // gets the remaining 1016 px.
    val iconSize = displayWidth * 60 / Prefix.lineDefaultDisplayWidth
    val rankingIcon = makeImage(context, iconImageName, Point(iconSize, iconSize), 0, 0)
    (rankingIcon.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_VERTICAL)
    rankingIcon.id = idManager.newId
    rootLayout.addView(rankingIcon)

    val menuTitle = makeMenuTitle((context as CustomActivity).spm, context, idManager, contentsInfoParams, displayWidth - iconSize, true, false, false, rankingIcon.id, RelativeLayout.RIGHT_OF, touchProcess)
    rootLayout.addView(menuTitle)
    return rootLayout
}
