/*
 * A Realm row. saveAppraisalHistory keeps each appCode, itemcd and profileId triple unique.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * A menu bought or read, with the id of the profile it was read for.
 */
open class AppraisalHistoryParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
}
