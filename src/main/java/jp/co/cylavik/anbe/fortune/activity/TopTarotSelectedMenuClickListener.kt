/*
 * Opens and closes the tarot recommendation list under the selected-menu button. Opening makes the
 * list opaque and adds a gray text row and a divider for each tarot item code, with each name
 * looked up in the stored contents under the app code ABC. Closing makes the list transparent and
 * empties it. The list's alpha is the only record of whether it is open.
 * TopTarotMenuRowClickListener reads that alpha and also closes the list when a row is chosen.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.anbe.fortune.make.classes.makeText

    /**
     * activity is visible so that each row listener can reach the screen through this listener.
     */
    internal class TopTarotSelectedMenuClickListener(val activity: TopActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val wrapperAlphaSelectMenu = activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha
            // The list's alpha doubles as menu state: 1 or more means open, so this branch closes
            // it; anything lower opens it.
            if (wrapperAlphaSelectMenu >= 1) {
                // メニューを看板の上に重ねる
                activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
                // The area is brought forward after the button, and the row listener repeats this
                // order when it closes the list.
                activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()

                // メニューの透明度を0にする
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0f
                // Closing clears every row and then leaves a single divider, so the next opening
                // appends its rows under that divider.
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()

                // 区切り線を追加
                val tempView = View(activity, null)
                // This divider has the same 2-pixel height and color as the row dividers added
                // when the list opens.
                val line = LinearLayout.LayoutParams(
                        activity.matchParent, 2)
                tempView.setBackgroundColor(-0xbbbbbc)
                // This divider stays in the hidden list; a row tap's close does not add it, so the
                // leading divider depends on how the list was last closed.
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(tempView, line)
            } else {
                // 推奨メニューを看板の前に出す
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).bringToFront()
                // メニューの透明度を1にする
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 1f
                // One row per tarot item code, in Prefix order; i becomes the selected button's
                // tag.
                run {
                    var i = 0
                    // An empty Prefix list opens an opaque list with no rows to tap.
                    val count = Prefix.tarotRecommendItemcds.size
                    while (i < count) {
                        // Each row does its own stored lookup by the fixed app code ABC and the
                        // item code at position i.
                        val contentsInfoParams = activity.realmManager.getContentsInfo(
                                "ABC", Prefix.tarotRecommendItemcds[i])
                        // Tarot rows use 16 sp text, against 15 in the see-through list.
                        val tempText = makeText(
                                activity,
                                contentsInfoParams.name.replace("<br>", "\n"),
                                16f,
                                Color.GRAY
                        )
                        tempText.setOnClickListener(TopTarotMenuRowClickListener(this, contentsInfoParams, i))
                        // Padding is 10dp converted to pixels, so it scales with screen density.
                        val padding = convertDpToPixel(activity, 10f)
                        tempText.setPadding(padding, padding, padding, padding)
                        // Rows are appended after whatever the list already holds, in Prefix
                        // order.
                        activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(tempText)
                        val tempView = View(activity, null)
                        // The divider height is 2 pixels, not dp.
                        val line = LinearLayout.LayoutParams(
                                activity.matchParent, 2)
                        // Every row is followed by a divider, so the last visible line is a
                        // divider.
                        tempView.setBackgroundColor(-0xbbbbbc)
                        activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(tempView, line)
                        ++i
                    }
                }
            }
        }
    }
