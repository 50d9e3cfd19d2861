/*
 * savePreResult replaces all rows of an itemcd at once, and getPreResult sorts them by id.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * One sub menu title of a menu, numbered from 1, with the date it opens.
 */
open class PreResultParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var subMenuTitle: String = ""
    var openedAt: String = ""
}
