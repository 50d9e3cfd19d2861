/*
 * Fills the menu list screen with content entries chosen by the category stored in
 * spm.shownMenuListCategory. A Realm query picks and sorts the entries for each category. A second
 * pass drops unrecommended entries for the love, marriage and life lists, plus unreleased entries
 * and certain excluded itemcds. Each remaining entry becomes a title view whose tap calls
 * sendPreResult with the profile list. Both the back button and the system back action lead to
 * TopActivity.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.realm.RealmResults
import io.realm.Sort
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams

class MenuListActivity : CustomActivity() {

    lateinit var contentsInfoDatas: RealmResults<ContentsInfoParams>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        }
        // Each named branch OR-combines its matches before sorting. "special" and "additional"
        // match on flags and sort newest openedAt first, while the category lists sort by
        // orderNum, in descending order only for "free".
        when (spm.shownMenuListCategory) {
            "special" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("flags", "popular")
                    .findAll().sort("openedAt", Sort.DESCENDING)
            "additional" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("flags", "hot")
                    .findAll().sort("openedAt", Sort.DESCENDING)
            "free" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("category", "完全無料").or().contains("category", "限定無料")
                    .findAll().sort("orderNum", Sort.DESCENDING)
            "marriage" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("category", "結婚").or().contains("category", "出会い")
                    .findAll().sort("orderNum", Sort.ASCENDING)
            "love" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("category", "不倫").or().contains("category", "恋愛")
                    .or().contains("category", "復縁").or().contains("category", "片想い")
                    .or().contains("category", "2人の宿縁").or().contains("category", "官能")
                    .or().contains("category", "恋の行方").or().contains("category", "苦しい恋")
                    .or().contains("category", "あの人の気持ち")
                    .findAll().sort("orderNum", Sort.ASCENDING)
            "life" ->
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("category", "仕事").or().contains("category", "人生")
                    .or().contains("category", "金運")
                    .findAll().sort("orderNum", Sort.ASCENDING)
            else -> {
                var category = spm.shownMenuListCategory
                // The literal string "null" (not a Kotlin null) falls back to a fixed default
                // category; any other value is matched as a category as it is, oldest openedAt
                // first.
                if(category == "null") category = "あの人の気持ち"
                contentsInfoDatas = realmManager.getContentsInfoQuery("ABC")
                    .contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)
            }
        }

        val profileAppErie = realmManager.profile

        // The recommend filter tests the category with contains, so any category string holding
        // "love", "marriage" or "life" as a substring is filtered too, not just the three named
        // keys.
        contentsInfoDatas.forEachIndexed{ i, x ->
            // love, marriage and life lists only show recommended menus
            if((spm.shownMenuListCategory.contains("love")
                        || spm.shownMenuListCategory.contains("marriage")
                        || spm.shownMenuListCategory.contains("life"))
                && !x.flags.contains("recommend")
            ) {
                // Acts as continue: only this entry is skipped and the loop goes on.
                return@forEachIndexed
            }

            if(checkMenuReleased(x)
                && "free001" != x.itemcd
                && "free001" != x.itemcd
                && "free002" != x.itemcd
                && "free003" != x.itemcd
                && !Prefix.tarotRecommendItemcds.contains(x.itemcd)
                && !Prefix.seeThroughRecommendItemcd.contains(x.itemcd)
            ) {
                // With no profiles, the history lookup is skipped and false is passed; otherwise,
                // history is checked against the last profile's id only.
                var bool = if (profileAppErie.size <= 0)
                    false
                else
                    realmManager.getAppraisalHistoryFound("ABC", x.itemcd, profileAppErie.last()!!.id)

                // Rows are appended in result order, so the sort chosen above is also the
                // on-screen order.
                findViewById<LinearLayout>(R.id.menuList).addView(
                    makeMenuTitle(
                        spm,
                        this,
                        idManager,
                        x,
                        Prefix.displaySize.x,
                        true,
                        bool,
                        false,
                        0,
                        0,
                        { sendPreResult(x.itemcd, profileAppErie) }
                    )
                )
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), giving the same destination as the back button.
        presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
    }
}
