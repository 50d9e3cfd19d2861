/*
 * The layout builders share this and read newId once per view.
 */
package jp.co.cylavik.anbe.fortune.model

import android.view.View

/**
 * Hands out view ids for views made in code. beforeId is the id handed out last (0 before the
 * first), so a view can be placed relative to the one made just before it.
 */
class IdManager {
    var beforeId = 0
        private set

    val newId: Int
        get() {
            // generateViewId's ids never clash with build-time resource ids.
            beforeId = View.generateViewId()
            return beforeId
        }
}
