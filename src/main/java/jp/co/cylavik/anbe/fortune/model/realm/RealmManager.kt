/*
 * Holds one Realm instance, opened by initRealm and closed by closeRealm, and every read or write
 * of the app's models goes through it between those two calls. Getters return live query results
 * or the first match. Each saver parses its JSON answer first, then in a single executeTransaction
 * deletes the old rows for the same key and copies in the new ones, so old and new sets never mix.
 * Missing JSON fields become "" or 0 through optString and optInt.
 */
package jp.co.cylavik.anbe.fortune.model.realm

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes the app's data in Realm. The savers take the JSON answers of the vendor's API
 * and replace what was stored before for the same key.
 */
class RealmManager {
    /**
     * Realm instances are confined to a thread, so this manager and everything it returns belong
     * to the thread that called initRealm.
     */
    private lateinit var realm: Realm

    // Every profile, oldest (lowest id) first, so last() is the current one.
    val profile: RealmResults<ProfileParams>
        get() = realm.where(ProfileParams::class.java).findAll().sort("id", Sort.ASCENDING)

    /**
     * Throws when no profile has been saved.
     */
    val lastProfile: ProfileParams
        get() = profile.last()

    // An empty selection (no item, history index -1) until one is saved.
    val selectedData: SelectedDataParams
        get() = realm.where(SelectedDataParams::class.java).findFirst() ?: SelectedDataParams()

    /**
     * Must run before any other member, since realm is lateinit.
     */
    fun initRealm() {
        realm = Realm.getDefaultInstance()
    }

    /**
     * Results and objects read through this manager can't be used after this.
     */
    fun closeRealm() {
        realm.close()
    }

    /**
     * Returned without running, so callers can add conditions or a sort before findAll.
     */
    fun getContentsInfoQuery(appCode: String): RealmQuery<ContentsInfoParams> {
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode)
    }

    fun getContentsInfo(appCode: String): RealmResults<ContentsInfoParams> {
        return getContentsInfoQuery(appCode).findAll()
    }

    // key is the app code, value the item code.
    fun getContentsInfo(key: String, value: String): ContentsInfoParams {
        // The !! throws NullPointerException when appCode has no such item, and getProfile below
        // does the same for a missing id.
        return getContentsInfoQuery(key).equalTo("itemcd", value).findFirst()!!
    }

    fun getProfile(id: Int): ProfileParams {
        return realm.where(ProfileParams::class.java).equalTo("id", id).findFirst()!!
    }

    fun getPreResult(itemcd: String): RealmResults<PreResultParams> {
        // Sorted by id, so sub menu 1 comes first.
        return realm.where(PreResultParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING)
    }

    fun getResultSubMenu(itemcd: String): RealmResults<ResultSubMenuParams> {
        return realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING)
    }

    fun getResultImage(itemcd: String): RealmResults<ResultImageParams> {
        // Unsorted, unlike the sub menus.
        return realm.where(ResultImageParams::class.java).equalTo("itemcd", itemcd).findAll()
    }

    // Oldest first; the index of an entry here is the one getAppraisalHistory takes.
    fun getAppraisalHistories(): RealmResults<AppraisalHistoryParams> {
        return realm.where(AppraisalHistoryParams::class.java).findAll()
    }

    fun getAppraisalHistory(index: Int): AppraisalHistoryParams {
        // An index outside 0 until size throws.
        return getAppraisalHistories()[index]
    }

    fun getAppraisalHistoryFound(appCode: String, itemcd: String, profileId: Int): Boolean {
        // Counts instead of fetching; any match means the triple is already recorded.
        return realm.where(AppraisalHistoryParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd)
                .equalTo("profileId", profileId).count() > 0
    }

    fun getLastUpdate(appCode: String): RealmResults<LastUpdateParams> {
        // Returns a list, though saveLastUpdate leaves at most one row per appCode.
        return realm.where(LastUpdateParams::class.java).equalTo("appCode", appCode).findAll()
    }

    fun getNewAppInfoGenerator(): NewAppInfoGeneratorParams {
        // The fallback is unmanaged and empty until saveNewAppInfoGenerator runs.
        return realm.where(NewAppInfoGeneratorParams::class.java).findFirst() ?: NewAppInfoGeneratorParams()
    }

    fun getIconAdData(): RealmResults<IconAdParams> {
        return realm.where(IconAdParams::class.java).findAll()
    }

    // {"last_update": "..."}
    fun saveLastUpdate(appCode: String, json: JSONObject) {
        // getString throws JSONException when last_update is missing, before any write.
        saveLastUpdate(appCode, json.getString("last_update"))
    }

    fun saveLastUpdate(appCode: String, lastUpdate: String) {
        // executeTransaction commits the delete and the insert together. If a step throws, it
        // cancels the transaction and the old row stays.
        realm.executeTransaction {
            getLastUpdate(appCode).deleteAllFromRealm()
            it.copyToRealm(LastUpdateParams().apply {
                this.appCode = appCode
                last_update = lastUpdate
            })
        }
    }

    // {"contents": [{"itemcd", "name", "caption", "price", "oldPrice", "category", "flags", "openedAt", "closedAt", "orderNum", "person", "recommends"}, ...]}
    fun saveContentsInfo(spm: SharedPreferencesManager, appCode: String, json: JSONObject) {
        // The array is fetched before the transaction, so a missing contents array throws with the
        // stored catalogue untouched.
        val contents = json.getJSONArray("contents")
        realm.executeTransaction {
            // Only this appCode's menus are replaced; rows of other apps stay.
            getContentsInfo(appCode).deleteAllFromRealm()
            for (i in 0 until contents.length()) {
                val c = contents.getJSONObject(i)
                it.copyToRealm(ContentsInfoParams().apply {
                    this.appCode = appCode
                    // optString and optInt give "" and 0 for absent keys, so a sparse entry still
                    // saves.
                    itemcd = c.optString("itemcd")
                    name = c.optString("name")
                    caption = c.optString("caption")
                    price = c.optString("price")
                    oldPrice = c.optString("oldPrice")
                    category = c.optString("category")
                    flags = c.optString("flags")
                    openedAt = c.optString("openedAt")
                    closedAt = c.optString("closedAt")
                    orderNum = c.optInt("orderNum")
                    person = c.optString("person")
                    recommends = c.optString("recommends")
                })
            }
        }
    }

    // {"preresult": [{"id": 1, "subMenuTitle", "openedAt"}, ...]}
    fun savePreResult(itemcd: String, json: JSONObject, spm: SharedPreferencesManager) {
        // As in saveContentsInfo, a missing array throws before anything is deleted.
        val rows = json.getJSONArray("preresult")
        realm.executeTransaction {
            getPreResult(itemcd).deleteAllFromRealm()
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                it.copyToRealm(PreResultParams().apply {
                    // A missing id becomes 0, which sorts before sub menu 1.
                    id = row.optInt("id")
                    this.itemcd = itemcd
                    subMenuTitle = row.optString("subMenuTitle")
                    openedAt = row.optString("openedAt")
                })
            }
        }
    }

    // {"result": [{"id": 1, "title", "body", "cardId", "imageUrl", "imageMarginLeft", "imageMarginTop", "imageMode", "imageWidth", "imageHeight"}, ...], "images": [{"url"}, ...]}
    // Every key but "result" may be left out.
    fun saveResult(contentsInfoParams: ContentsInfoParams, json: JSONObject) {
        val itemcd = contentsInfoParams.itemcd
        val rows = json.getJSONArray("result")
        // An absent images array counts as empty, yet the item's old images are still deleted
        // below.
        val images = json.optJSONArray("images") ?: JSONArray()
        realm.executeTransaction {
            getResultSubMenu(itemcd).deleteAllFromRealm()
            getResultImage(itemcd).deleteAllFromRealm()
            // Rows go in in JSON order, and getResultSubMenu sorts them by id on read.
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                it.copyToRealm(ResultSubMenuParams().apply {
                    id = row.optInt("id")
                    this.itemcd = itemcd
                    title = row.optString("title")
                    body = row.optString("body")
                    cardId = row.optString("cardId")
                    imageUrl = row.optString("imageUrl")
                    imageMarginLeft = row.optString("imageMarginLeft")
                    imageMarginTop = row.optString("imageMarginTop")
                    imageMode = row.optString("imageMode")
                    imageWidth = row.optString("imageWidth")
                    imageHeight = row.optString("imageHeight")
                })
            }
            // Each image row keeps only itemcd and url.
            for (i in 0 until images.length()) {
                it.copyToRealm(ResultImageParams().apply {
                    this.itemcd = itemcd
                    url = images.getJSONObject(i).optString("url")
                })
            }
        }
    }

    // The concourse answer is the plain body text of sub menu subMenuId of itemcd.
    fun saveConcourseResultSubMenu(subMenuId: Int, body: String, itemcd: String) {
        realm.executeTransaction {
            // Only the one sub menu with this id is replaced; the item's other sub menus stay.
            it.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).equalTo("id", subMenuId).findAll().deleteAllFromRealm()
            // The new row holds only id, itemcd and body. Its other fields are left "", unlike
            // rows from saveResult.
            it.copyToRealm(ResultSubMenuParams().apply {
                id = subMenuId
                this.itemcd = itemcd
                this.body = body
            })
        }
    }

    // [{"name", "projectName", "url"}, ...]; the icon is Prefix.iconAdImageUrl(projectName).
    fun saveIconAdData(jsonArray: JSONArray) {
        realm.executeTransaction {
            // Clears the icon ads as a whole, not per appCode, before the new list is written.
            it.delete(IconAdParams::class.java)
            for (i in 0 until jsonArray.length()) {
                val app = jsonArray.getJSONObject(i)
                it.copyToRealm(IconAdParams().apply {
                    name = app.optString("name")
                    iconUrl = Prefix.iconAdImageUrl(app.optString("projectName"))
                    linkUrl = app.optString("url")
                })
            }
        }
    }

    // {"version": "..."}
    fun saveNewAppInfoGenerator(json: JSONObject) {
        realm.executeTransaction {
            // Deleting first keeps the table at exactly one row.
            it.delete(NewAppInfoGeneratorParams::class.java)
            it.copyToRealm(NewAppInfoGeneratorParams().apply { version = json.optString("version") })
        }
    }

    // Keeps one selection only.
    fun saveSelectedData(appCode: String, itemcd: String, beforeViewName: String, index: Int) {
        realm.executeTransaction {
            it.delete(SelectedDataParams::class.java)
            it.copyToRealm(SelectedDataParams().apply {
                this.appCode = appCode
                this.itemcd = itemcd
                this.beforeViewName = beforeViewName
                selectedAppraisalHistoryIndexNumber = index
            })
        }
    }

    // The profile gets the next free id.
    fun saveProfile(profileParams: ProfileParams) {
        // Existing ids 1, 2 and 5 give 6, and with no profile the id is 1. The id is set on the
        // caller's object before the write.
        profileParams.id = (profile.map { it.id }.maxOrNull() ?: 0) + 1
        // copyToRealm stores a copy, so profileParams itself stays unmanaged.
        realm.executeTransaction { it.copyToRealm(profileParams) }
    }

    // A menu read again for the same profile is recorded once.
    fun saveAppraisalHistory(appCode: String, itemcd: String, profileId: Int) {
        // The check runs before the transaction, so reading a menu again for the same profile adds
        // no row.
        if (getAppraisalHistoryFound(appCode, itemcd, profileId)) return
        realm.executeTransaction {
            it.copyToRealm(AppraisalHistoryParams().apply {
                this.appCode = appCode
                this.itemcd = itemcd
                this.profileId = profileId
            })
        }
    }
}
