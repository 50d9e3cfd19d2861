/*
 * A Realm row that saveContentsInfo fills from the contents array, with "" or 0 for keys that are
 * missing.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * One menu of the catalogue of appCode. Dates are "yyyy-MM-ddTHH:mm:ss..."; price and oldPrice
 * are integer strings; person is "1" or "2"; recommends holds two item codes as "X_Y".
 */
open class ContentsInfoParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var name: String = ""
    var caption: String = ""
    var price: String = ""
    var oldPrice: String = ""
    var category: String = ""
    var flags: String = ""
    var openedAt: String = ""
    var closedAt: String = ""
    /**
     * Read with optInt, so a missing or non-numeric orderNum is 0.
     */
    var orderNum: Int = 0
    var person: String = ""
    var recommends: String = ""
}
