/*
 * saveLastUpdate keeps at most one row per appCode.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

open class LastUpdateParams : RealmObject() {
    var appCode: String = ""
    var last_update: String = ""
}
