/*
 * Compares the saved new-app info version with one captured earlier and alerts the user when they
 * differ.
 */
package jp.co.cylavik.anbe.fortune.activity

import jp.co.cylavik.anbe.fortune.commons.showAlertDialog

internal class NewAppInfoAction( // 新着情報の確認
    private val activity: TopActivity,
    private val previousVersion: String
) : () -> Unit {
    /**
     * Runs after the new-app info is saved; a version other than the one stored before means
     * there is news for the user.
     */
    override fun invoke() {
        // Any inequality counts, in either direction. Equal strings show nothing.
        if (activity.realmManager.getNewAppInfoGenerator().version != previousVersion) {
            showAlertDialog(activity, "お知らせ", "新着情報があります。", "OK", NoOpAction)
        }
    }
}
