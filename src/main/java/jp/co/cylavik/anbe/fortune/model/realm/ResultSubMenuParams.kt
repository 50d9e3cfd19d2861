/*
 * A Realm row holding one sub-menu result of a menu: its title, body text, card and image
 * placement, with every image size, margin and mode kept as a string.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * One result body of a menu, numbered from 1 like its pre-result.
 */
open class ResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var title: String = ""
    var body: String = ""
    var cardId: String = ""
    var imageUrl: String = ""
    var imageMarginLeft: String = ""
    var imageMarginTop: String = ""
    var imageMode: String = ""
    var imageWidth: String = ""
    var imageHeight: String = ""
}
