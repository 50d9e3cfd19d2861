package jp.co.cylavik.anbe.fortune.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

internal class ReviewMarketAction(private val reviewAction: MenuTitleReviewAction) : () -> Unit {
    override fun invoke() {
        // The review is marked done before the store page opens, so it stays recorded even if the
        // launch fails. Without an app for store links the user stays on the screen.
        reviewAction.activity.spm.reviewd = true
        val uri = Uri.parse("market://details?id=jp.co.cylavik.anbe.fortune")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            reviewAction.activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
