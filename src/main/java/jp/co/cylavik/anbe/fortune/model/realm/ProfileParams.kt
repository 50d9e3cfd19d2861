/*
 * A Realm model whose fields default to "", 0 or false, so an unsaved profile is blank. The class
 * is open because Realm subclasses its models.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.RealmObject

/**
 * A registered profile: the user's own fields and those of the target person. Dates are
 * "yyyyMMdd", times "HHmm".
 */
open class ProfileParams : RealmObject() {
    /**
     * saveProfile sets this to the highest stored id plus 1, overwriting whatever the caller set.
     */
    var id: Int = 0
    var fullName: String = ""
    var fullNameKana: String = ""
    var lastName: String = ""
    var firstName: String = ""
    var lastNameKana: String = ""
    var firstNameKana: String = ""
    var birthday: String = ""
    var birthtime: String = ""
    var birthtimeUnknown: Boolean = false
    var fromPref: String = ""
    var blood: String = ""
    var gender: String = ""
    /**
     * The target fields mirror the user's own fields one for one.
     */
    var targetFullName: String = ""
    var targetFullNameKana: String = ""
    var targetLastName: String = ""
    var targetFirstName: String = ""
    var targetLastNameKana: String = ""
    var targetFirstNameKana: String = ""
    var targetBirthday: String = ""
    var targetBirthtime: String = ""
    var targetBirthtimeUnknown: Boolean = false
    var targetFromPref: String = ""
    var targetBlood: String = ""
    var targetGender: String = ""
}
