/*
 * Holds two fixed maps that translate the same eighteen internal profile field keys into the form
 * field names of two different APIs. Nine keys describe the user and nine, prefixed TARGET_,
 * describe the second person. Because both maps share exactly the same keys, a caller can take one
 * key and fetch the field name from whichever map fits the request it is building. Each instance
 * builds its own read-only maps.
 */
package jp.co.cylavik.anbe.fortune

/**
 * Form field names of a profile, for the result API (rensaKeys) and the concourse API
 * (concourseKeys).
 */
class ProfileKeys {
    /**
     * Field names here are snake_case and use a target_ prefix for the second person. Keys match
     * concourseKeys one for one, and get returns null for any key absent from either map.
     */
    val rensaKeys: Map<String, String> = mapOf(
            "FULLNAME" to "name",
            "LASTNAME" to "last_name",
            "FIRSTNAME" to "first_name",
            "LASTNAMEKANA" to "last_name_kana",
            "FIRSTNAMEKANA" to "first_name_kana",
            "BIRTHDAY" to "birthday",
            "BIRTHTIME" to "birthtime",
            "FROMPREF" to "pref",
            "GENDER" to "gender",
            "TARGET_FULLNAME" to "target_name",
            "TARGET_LASTNAME" to "target_last_name",
            "TARGET_FIRSTNAME" to "target_first_name",
            "TARGET_LASTNAMEKANA" to "target_last_name_kana",
            "TARGET_FIRSTNAMEKANA" to "target_first_name_kana",
            "TARGET_BIRTHDAY" to "target_birthday",
            "TARGET_BIRTHTIME" to "target_birthtime",
            "TARGET_FROMPREF" to "target_pref",
            "TARGET_GENDER" to "target_gender")

    /**
     * Here u_ marks the user and t_ the target, the name parts are sei and mei, and GENDER goes
     * out as sex.
     */
    val concourseKeys: Map<String, String> = mapOf(
            "FULLNAME" to "u_name",
            "LASTNAME" to "u_sei",
            "FIRSTNAME" to "u_mei",
            "LASTNAMEKANA" to "u_sei_kana",
            "FIRSTNAMEKANA" to "u_mei_kana",
            "BIRTHDAY" to "u_birthday",
            "BIRTHTIME" to "u_birthtime",
            "FROMPREF" to "u_pref",
            "GENDER" to "u_sex",
            "TARGET_FULLNAME" to "t_name",
            "TARGET_LASTNAME" to "t_sei",
            "TARGET_FIRSTNAME" to "t_mei",
            "TARGET_LASTNAMEKANA" to "t_sei_kana",
            "TARGET_FIRSTNAMEKANA" to "t_mei_kana",
            "TARGET_BIRTHDAY" to "t_birthday",
            "TARGET_BIRTHTIME" to "t_birthtime",
            "TARGET_FROMPREF" to "t_pref",
            "TARGET_GENDER" to "t_sex")
}
