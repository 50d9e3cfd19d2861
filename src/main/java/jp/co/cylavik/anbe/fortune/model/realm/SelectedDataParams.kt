/*
 * A Realm row recording the app code, item code and previous screen name of the last menu chosen.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * The menu chosen last and the screen it was chosen on; -1 means no appraisal history entry.
 */
open class SelectedDataParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var beforeViewName: String = ""
    var selectedAppraisalHistoryIndexNumber: Int = -1
}
