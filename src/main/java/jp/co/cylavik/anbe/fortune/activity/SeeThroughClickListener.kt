/*
 * Handles taps on the see-through animation area. A tap first checks that a menu item is chosen
 * and that a two-person item has a partner profile. Only then does it schedule three card moves, a
 * motif fade-in and a final SeeThroughCardsMovedAction at staggered delays. The Ref.BooleanRef is
 * shared with SeeThroughSetupAction's caller, and it decides whether the animation branch runs.
 * Once any tap sets the flag to true, later taps skip the animations but still repeat the checks.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

internal class SeeThroughClickListener(
    val activity: TopActivity,
    val profileDatas: RealmResults<*>,
    private val isSeeThroughTouched: Ref.BooleanRef,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val menu = activity.findViewById<Button>(R.id.seeThroughSelectedMenu)
        // The button still shows its placeholder prompt, so no item has been picked yet. The
        // dialog's OK action is empty, so the user stays on the screen.
        if (menu.text == "占う項目を選択してください▼") {
            showAlertDialog(
                activity = activity,
                mainMessage = "占う項目を選択してください。",
                subMessage = "",
                firstBtnMessage = "OK"
            ) {
            }
        } else {
            // The selected-menu button's tag must hold a decimal index within
            // seeThroughRecommendItemcd. Otherwise toInt or the array lookup throws.
            val itemcd: String =
                Prefix.seeThroughRecommendItemcd[activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString()
                    .toInt()]
            val contentsInfo: ContentsInfoParams =
                activity.realmManager.getContentsInfo("ABC", itemcd)

            // プロフィールが足りないメニューを開こうとした時にアラートを出して入力画面へ遷移
            val lastProfile = activity.realmManager.lastProfile
            // "2" marks a two-person item. Only an empty targetFullName triggers the dialog.
            if (contentsInfo.person == "2") {
                if (lastProfile.targetFullName == "") {
                    showAlertDialog(
                        activity = activity,
                        mainMessage = "プロフィール情報が不足しています。",
                        subMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                        firstBtnMessage = "OK"
                    ) {
                        activity.presentNextActivity(
                            activity,
                            Intent(activity, RegisterActivity::class.java),
                            false,
                            "right"
                        )
                    }
                    // The flag is set even on this early exit. Any later tap therefore skips the
                    // animation branch.
                    isSeeThroughTouched.element = true
                    return
                }
            }

            // 1回目の起動とそれ以降で条件分岐
            if (!isSeeThroughTouched.element) {
                val card1 = activity.findViewById<ImageView>(R.id.card1)
                val card2 = activity.findViewById<ImageView>(R.id.card2)
                val card3 = activity.findViewById<ImageView>(R.id.card3)
                CommonMethods.delayProcess(
                    delay = 250,
                    block = FirstCardMove(card1)
                )
                CommonMethods.delayProcess(
                    delay = 500,
                    block = SecondCardMove(card2)
                )
                CommonMethods.delayProcess(
                    delay = 750,
                    block = ThirdCardMove(card3)
                )
                CommonMethods.delayProcess(
                    delay = 800
                ) {
                    // Alpha goes from 0 to 1 over 1800 ms. fillAfter keeps the motif fully visible
                    // after the animation ends.
                    val fadeEffect = AlphaAnimation(0f, 1f)
                    fadeEffect.duration = 1800
                    fadeEffect.fillAfter = true

                    val seeThroughMotif =
                        activity.findViewById<ImageView>(R.id.topSeeThroughMotif)
                    seeThroughMotif.startAnimation(fadeEffect)

                }
                // This listener is passed on, so the follow-up action receives the activity and
                // profileDatas through its public fields.
                CommonMethods.delayProcess(
                    delay = 2500,
                    block = SeeThroughCardsMovedAction(
                        this
                    )
                )
            }
            // The flag is set right after scheduling, not when the animations finish. A quick
            // second tap therefore cannot schedule a second set.
            isSeeThroughTouched.element = true
        }
    }
}
