/*
 * Rotates the three お悩み menu buttons on the top screen through the whole contents list, three at a
 * time, and wires a refresh button to show the next three. The updater and the screen share state
 * through two Ref holders: a flag marking that menus have been shown once, and the list of the
 * three menus now on screen. Each run reads the third shown menu to decide where the next set
 * starts.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.view.View
import android.widget.Button
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

internal class OnayamiUpdater( // お悩みメニューの入れ替え
    private val activity: TopActivity,
    private val onayamiMenusShown: Ref.BooleanRef,
    private val groupListForMenu: Ref.ObjectRef<ArrayList<ContentsInfoParams>>,
    private val contentsInfoParams: RealmResults<ContentsInfoParams>
) : () -> Unit {
    /**
     * Puts the next three menus into groupListForMenu, going round the list, and shows their names
     * on the three buttons. The first run (onayamiMenusShown still false) starts at the top of the list.
     */
    override fun invoke() {
        // Example: with 7 menus showing indexes 5, 6 and 0, the third is index 0, so the next set
        // starts at 1 and shows 1, 2 and 3. If that menu is no longer in the list, indexOf gives
        // -1 and the rotation restarts at 0.
        val start = if (onayamiMenusShown.element) contentsInfoParams.indexOf(groupListForMenu.element[2]) + 1 else 0
        onayamiMenusShown.element = true

        val buttons = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3)
        // A new list replaces the old one instead of clearing it, so any holder of the previous
        // list keeps its three menus.
        groupListForMenu.element = arrayListOf()
        for (i in buttons.indices) {
            // The modulo wraps past the end. With fewer than three menus the same menu repeats,
            // and the list needs at least one menu.
            val menu = contentsInfoParams[(start + i) % contentsInfoParams.size]
            groupListForMenu.element.add(menu)
            activity.findViewById<Button>(buttons[i]).text = menu.name.replace("<br>", "\n")
        }
    }
}

internal class OnayamiRefreshClick(
    private val onayamiUpdater: OnayamiUpdater
) : View.OnClickListener {
    override fun onClick(v: View) {
        onayamiUpdater()
    }
}
