/*
 * Wraps one private SharedPreferences file named fortune. Each property reads its own key and
 * writes it back at once through apply, which updates memory now and disk in the background.
 * Missing keys read as "", 0 or false, so a fresh install starts blank.
 */
package jp.co.cylavik.anbe.fortune.model

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's persistent settings, kept in SharedPreferences. init must run before any value is read.
 */
class SharedPreferencesManager {
    /**
     * Because this is lateinit, any property used before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Calling init again only looks up the same file, and the platform hands back the same cached
     * instance.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences("fortune", Context.MODE_PRIVATE)
    }

    // "yyyyMMddHHmm" of the daily fortune when no profile is used
    var dailyFortuneBirthday: String
        get() = getString("dailyFortuneBirthday")
        set(value) = preferences.edit().putString("dailyFortuneBirthday", value).apply()

    /**
     * Callers read and set this; nothing here increments it, and a fresh install reads 0.
     */
    var activationCount: Int
        get() = preferences.getInt("activationCount", 0)
        set(value) = preferences.edit().putInt("activationCount", value).apply()

    // true once the review request was answered
    var activationCountReviewd: Boolean
        get() = preferences.getBoolean("activationCountReviewd", false)
        set(value) = preferences.edit().putBoolean("activationCountReviewd", value).apply()

    // true once the user went to the store from a review-opened menu
    var reviewd: Boolean
        get() = preferences.getBoolean("reviewd", false)
        set(value) = preferences.edit().putBoolean("reviewd", value).apply()

    // "yyyy-MM-dd kk:mm:ss"
    var installDate: String
        get() = getString("installDate")
        set(value) = preferences.edit().putString("installDate", value).apply()

    // "yyyy-MM-dd kk:mm:ss..." of the monthly contract; "" when never contracted
    var contractDate: String
        get() = getString("contractDate")
        set(value) = preferences.edit().putString("contractDate", value).apply()

    // "1" shows the ad banners
    var showAdFlag: String
        get() = getString("showAdFlag")
        set(value) = preferences.edit().putString("showAdFlag", value).apply()

    /**
     * Stored as an Int, unlike showAdFlag, and 0 when unset.
     */
    var randomAdflag: Int
        get() = preferences.getInt("randomAdflag", 0)
        set(value) = preferences.edit().putInt("randomAdflag", value).apply()

    // the list MenuListActivity shows: "free", "special", "additional", "love", "marriage", "life" or a category
    var shownMenuListCategory: String
        get() = getString("shownMenuListCategory")
        set(value) = preferences.edit().putString("shownMenuListCategory", value).apply()

    var isFirstTopShown: Boolean
        get() = preferences.getBoolean("isFirstTopShown", false)
        set(value) = preferences.edit().putBoolean("isFirstTopShown", value).apply()

    // the number of released menus counted on the last top screen
    var oldReleasedItemcds: Int
        get() = preferences.getInt("oldReleasedItemcds", 0)
        set(value) = preferences.edit().putInt("oldReleasedItemcds", value).apply()

    /**
     * The elvis turns the platform's nullable result into a String. A key holding a value that
     * isn't a string throws ClassCastException.
     */
    private fun getString(key: String): String {
        return preferences.getString(key, "") ?: ""
    }
}
