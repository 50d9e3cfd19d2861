/*
 * saveNewAppInfoGenerator keeps a single row holding the version string.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

open class NewAppInfoGeneratorParams : RealmObject() {
    var version: String = ""
}
