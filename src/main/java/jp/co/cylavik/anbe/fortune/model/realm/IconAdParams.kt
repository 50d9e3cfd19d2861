/*
 * Filled by saveIconAdData, which replaces every row at once, and read by makeIconAd.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * One app of the icon ads: its name, the URL of its icon and the link it opens.
 */
open class IconAdParams : RealmObject() {
    var name: String = ""
    var iconUrl: String = ""
    var linkUrl: String = ""
}
