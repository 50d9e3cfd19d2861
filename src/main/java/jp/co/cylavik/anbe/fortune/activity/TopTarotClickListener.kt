/*
 * Handles taps on the tarot animation background and runs a one-time reveal. It checks that a menu
 * item is chosen and that a two-person item has a partner profile. It then staggers card slides, a
 * motif fade and a growing light. Last, it calls activity.sendResult with the chosen item code.
 * The isNeverTouch flag, created by TopTarotSetupAction, gates everything: the validation exits
 * leave it true so the user can retry, but a successful tap clears it.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

internal class TopTarotClickListener(
    private val activity: TopActivity,
    private val profileDatas: RealmResults<*>,
    private val isNeverTouch: Ref.BooleanRef
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Once the flag is false, every later tap does nothing, including the validation dialogs.
        if (isNeverTouch.element) {
            val menu = activity.findViewById<Button>(R.id.topTarotSelectedMenu)
            // Placeholder text means no item has been picked. The dialog's OK button does nothing
            // more.
            if (menu.text == "占う項目を選択してください▼") {
                showAlertDialog(
                    activity = activity,
                    mainMessage = "占う項目を選択してください。",
                    subMessage = "",
                    firstBtnMessage = "OK",
                    firstButtonBlock = {}
                )
            } else {
                // The tag must parse to an index inside tarotRecommendItemcds. Otherwise toInt or
                // the lookup throws before anything is scheduled.
                val itemcd: String =
                    Prefix.tarotRecommendItemcds[activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString()
                        .toInt()]
                val contentsInfo: ContentsInfoParams =
                    activity.realmManager.getContentsInfo("ABC", itemcd)

                // プロフィールが足りないメニューを開こうとした時にアラートを出して入力画面へ遷移
                val lastProfile = activity.realmManager.lastProfile
                if (contentsInfo.person == "2") {
                    // Only an empty string counts as a missing partner name here.
                    if (lastProfile.targetFullName == "") {
                        showAlertDialog(
                            activity = activity,
                            mainMessage = "プロフィール情報が不足しています。",
                            subMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                            firstBtnMessage = "OK",
                            firstButtonBlock = {
                                activity.presentNextActivity(
                                    activity,
                                    Intent(activity, RegisterActivity::class.java),
                                    false,
                                    "right"
                                )
                            }
                        )
                        // Returning before the flag is cleared lets the user tap again after
                        // filling in the profile.
                        return
                    }
                }


                // These views are captured by the delayed closures below, so they are looked up
                // only once per tap.
                val topTarotFirstCard = activity.findViewById<ImageView>(R.id.topTarot1)
                val topTarotSecondCard = activity.findViewById<ImageView>(R.id.topTarot2)
                val topTarotThirdCard = activity.findViewById<ImageView>(R.id.topTarot3)

                //カードに関するアニメーション
                CommonMethods.delayProcess(250) {
                    //移動アニメーション
                    val pushEffect: Animation = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
                    )
                    // The card slides right by 0.3 of the parent's width, for example 300 px in a
                    // 1000 px parent. fillAfter holds it at that offset.
                    pushEffect.duration = 500
                    pushEffect.fillAfter = true
                    topTarotFirstCard.startAnimation(pushEffect)
                }
                CommonMethods.delayProcess(500) {
                    //移動アニメーション
                    val pushEffect: Animation = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        -0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
                    )
                    // A mirror of the first card: it shifts left by 0.3 of the parent width and
                    // stays there.
                    pushEffect.duration = 500
                    pushEffect.fillAfter = true
                    topTarotSecondCard.startAnimation(pushEffect)
                }

                CommonMethods.delayProcess(750) {
                    //移動アニメーション
                    val pushEffect: Animation = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
                    )
                    // All four deltas are zero, so this card keeps its position during the 500 ms
                    // run.
                    pushEffect.duration = 500
                    pushEffect.fillAfter = true
                    topTarotThirdCard.startAnimation(pushEffect)
                }

                CommonMethods.delayProcess(
                    delay = 800
                ) {
                    // The second motif fades from transparent to opaque over 1800 ms, starting
                    // after the card moves begin.
                    val fadeEffect = AlphaAnimation(0f, 1f)
                    fadeEffect.duration = 1800
                    fadeEffect.fillAfter = true

                    val seeThroughMotif =
                        activity.findViewById<ImageView>(R.id.topSeeThroughMotif2)
                    seeThroughMotif.startAnimation(fadeEffect)

                }
                CommonMethods.delayProcess(2000) {
                    // Alpha is animated from 0 to 1 over 2000 ms on the light image.
                    val animatorAlpha: ObjectAnimator = ObjectAnimator.ofFloat(
                        activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                        "alpha",
                        0.0f,
                        1.0f
                    )
                    animatorAlpha.duration = 2000
                    animatorAlpha.start()

                    // With a single target value, ObjectAnimator starts from the property's
                    // current scale. The light therefore grows toward 1000 times its size over
                    // 2000 ms, alongside the matching scaleY.
                    val animatorScaleX: ObjectAnimator = ObjectAnimator.ofFloat(
                        activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                        "scaleX",
                        1000f
                    )
                    animatorScaleX.duration = 2000
                    animatorScaleX.start()

                    val animatorScaleY: ObjectAnimator = ObjectAnimator.ofFloat(
                        activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                        "scaleY",
                        1000f
                    )
                    animatorScaleY.duration = 2000
                    animatorScaleY.start()
                    // This nested delay starts only when the outer 2000 block runs, so the result
                    // is sent roughly 4000 after the tap. The tag is read again at that moment, so
                    // the item sent follows whatever the button holds then.
                    CommonMethods.delayProcess(
                        delay = 2000,
                        block = {
                            activity.sendResult(
                            Prefix.tarotRecommendItemcds[activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString()
                                .toInt()], profileDatas, "TopActivity")
                        }
                    )
                }
                // The flag is cleared as soon as the sequence is scheduled, so taps during the
                // animations are ignored.
                isNeverTouch.element = false
            }
        }
    }
}
