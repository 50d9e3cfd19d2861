/*
 * A Realm row pairing a menu's item code with an image URL.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

open class ResultImageParams : RealmObject() {
    var itemcd: String = ""
    var url: String = ""
}
