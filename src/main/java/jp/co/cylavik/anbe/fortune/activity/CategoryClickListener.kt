/*
 * Scrolls the top screen's scroll view to a category title when a drawer entry is tapped, closing
 * the drawer first.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import jp.co.cylavik.anbe.fortune.R

internal class CategoryClickListener(
    private val activity: TopActivity
) : View.OnClickListener {
    /**
     * The entry's position in naviCategoryList picks the category title, as both follow
     * menuCategories order.
     */
    override fun onClick(v: View) {
        activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)

        // The tapped entry must be a direct child of its list, with nothing before the entries, so
        // that its child position equals the category index.
        val index = (v.parent as ViewGroup).indexOfChild(v)
        var view = activity.findViewById<View>(activity.categoryTitleViewIds[index])
        // The title sits inside the category section, so its offsets are added up to the
        // scroll content.
        var y = 0f
        // mainLinearLayout must be an ancestor of the title. Otherwise the walk climbs to the
        // root, whose parent is not a View, and the cast throws.
        while (view.id != R.id.mainLinearLayout) {
            y += view.y
            view = view.parent as View
        }
        // The summed offset is in pixels within the scroll content and is truncated to Int.
        activity.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, y.toInt())
    }
}
