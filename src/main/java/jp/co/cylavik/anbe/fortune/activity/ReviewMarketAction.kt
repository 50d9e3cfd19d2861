package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.net.Uri

internal class ReviewMarketAction(private val activity: MenuTitleReviewAction) : () -> Unit {
    override fun invoke() {
        // The review is marked done before the store page opens, so it stays recorded even if the
        // launch fails.
        activity.activity.spm.reviewd = true
        val uri = Uri.parse("market://details?id=jp.co.cylavik.anbe.fortune")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        activity.activity.startActivity(goToMarket)
    }
}
