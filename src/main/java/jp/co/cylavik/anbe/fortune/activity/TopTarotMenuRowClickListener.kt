/*
 * Handles a tap on one row of the tarot recommendation list. It copies the row's menu name onto
 * the selected-menu button, stores the row index as that button's tag, and closes the list.
 * TopTarotSelectedMenuClickListener builds these rows, gives each one its own index, and holds the
 * activity reference used here.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams

    internal class TopTarotMenuRowClickListener(
            private val parent: TopTarotSelectedMenuClickListener,
            private val contentsInfoParams: ContentsInfoParams,
            private val i: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val activity = parent.activity
            val tarotAnimationAreaAlpha = activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha
            // Acts only while the list is shown; the list's alpha is the open/closed flag that
            // TopTarotSelectedMenuClickListener toggles.
            if (tarotAnimationAreaAlpha >= 1) {
                val selectMenu = activity.findViewById<Button>(R.id.topTarotSelectedMenu)
                // <br> in stored names becomes a newline on the button.
                selectMenu.text = contentsInfoParams.name.replace("<br>", "\n")
                // The row index is stored so later code can map the selection back to
                // Prefix.tarotRecommendItemcds by position.
                selectMenu.tag = i

                // メニューを看板の上に重ねる
                activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
                // These are the same two bringToFront calls, in the same order, that the parent
                // listener makes when closing the list.
                activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()

                // メニューの透明度を0にする
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0f
                // Unlike the parent listener's close, no divider is added back. The next opening
                // therefore starts without a divider above its first row.
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()
            }
        }
    }
