/*
 * Handles a tap on one row of the see-through recommendation list. It copies the row's menu name
 * onto the selected-menu button, stores the row index as that button's tag, and closes the list.
 * SeeThroughSelectedMenuClickListener builds these rows, gives each one its own index, and holds
 * the activity reference used here.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams

    internal class SeeThroughMenuRowClickListener(
            private val parent: SeeThroughSelectedMenuClickListener,
            private val contentsInfoParams: ContentsInfoParams,
            private val i: Int
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val activity = parent.activity
            val seeThroughAnimationAreaAlpha = activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha
            // Acts only while the list is shown; the list's alpha is the open/closed flag that
            // SeeThroughSelectedMenuClickListener toggles.
            if (seeThroughAnimationAreaAlpha >= 1) {
                val selectMenu = activity.findViewById<Button>(R.id.seeThroughSelectedMenu)
                // <br> in stored names becomes a newline on the button.
                selectMenu.text = contentsInfoParams.name.replace("<br>", "\n")
                // The row index is stored so sendResult can look up
                // Prefix.seeThroughRecommendItemcd at the same position.
                selectMenu.tag = i

                // メニューを看板の上に重ねる
                activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
                // These are the same two bringToFront calls, in the same order, that the parent
                // listener makes when closing the list.
                activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()

                // メニューの透明度を0にする
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 0f
                // Unlike the parent listener's close, no divider is added back. The next opening
                // therefore starts without a divider above its first row.
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()
            }

        }
    }
