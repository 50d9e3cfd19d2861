/*
 * Shows a two-button alert dialog whose title and message texts come from Prefix.
 */
package jp.co.cylavik.anbe.fortune.activity

import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog

/**
 * Asks for the review that opens a menu title's menu. Reviewing opens the store and marks the
 * review done, so the next tap on the title runs its action; cancelling does nothing.
 */
class MenuTitleReviewAction(val activity: CustomActivity) : () -> Unit {
    override fun invoke() {
        // The review button runs ReviewMarketAction, which is given this action, and the cancel
        // button runs MenuTitleNoOpAction.
        showAlertDialog(activity, Prefix.isReviewdMainMessage, Prefix.isRecommendMessage, "レビューする", "キャンセル", ReviewMarketAction(this), MenuTitleNoOpAction)
    }
}
