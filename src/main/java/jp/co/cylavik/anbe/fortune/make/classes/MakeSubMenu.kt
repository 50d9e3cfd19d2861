/*
 * Builds one result sub-menu section as a vertical stack of views inside a RelativeLayout and
 * returns it for the caller to place. The stack runs: title strip, optional red guidance line,
 * optional picture, body text and, for trial viewing, a mosaic image with a "see next" button and
 * a price line over it. Vertical order comes from RelativeLayout.BELOW rules fed by idManager, so
 * where a block sits depends on which ids were handed out before it. The body text is cut down for
 * trial viewing, and the button only forwards clicks to seeNextButtonAction.
 */
package jp.co.cylavik.anbe.fortune.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.getColor
import jp.co.cylavik.anbe.fortune.commons.then
import jp.co.cylavik.anbe.fortune.model.IdManager
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.PreResultParams
import jp.co.cylavik.anbe.fortune.model.realm.ResultSubMenuParams

fun makeSubMenu(context: Context, spm: SharedPreferencesManager, idManager: IdManager, contentsInfoParams: ContentsInfoParams, preResultParams: PreResultParams, resultSubMenuParams: ResultSubMenuParams, guidanceText:String, isAdditionalUpdateMenu:Boolean, isTrial:Boolean, isRecommend:Boolean, seeNextButtonAction: () -> Unit): View {
    val rootLayout = RelativeLayout(context, null)

    // Base spacing, reused as the top padding of the guidance and body labels and, doubled, as the
    // root's bottom padding.
    val padding = convertDpToPixel(context, 10f)

    val titleLayout = RelativeLayout(context, null)
    val titleLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    val titleBackgroundImage = makeImage(context, "result_sub_title_background", Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),0, 0)
    titleLayout.addView(titleBackgroundImage)

    // Only lowercase "<br>" becomes a line break in the title, unlike the body below, which
    // accepts several spellings.
    val subMenuTitleLabel = makeText(context, preResultParams.subMenuTitle.replace("<br>", "\n"), 17.0f, Color.WHITE, Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), 0, 0)
    val subMenuTitleLabelParams = subMenuTitleLabel.layoutParams as RelativeLayout.LayoutParams
    subMenuTitleLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        subMenuTitleLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER
    } else {
        subMenuTitleLabel.gravity = Gravity.CENTER
    }
    // Each block anchors BELOW idManager.beforeId before taking its own newId, so the
    // order of these calls decides which view the next block sits under.
    subMenuTitleLabel.id = idManager.newId
    titleLayout.addView(subMenuTitleLabel, subMenuTitleLabelParams)

    // The strip takes its id after its label, so the next block anchors under the whole title
    // strip rather than under the label alone.
    titleLayout.id = idManager.newId
    rootLayout.addView(titleLayout, titleLayoutParams)

    // An empty guidanceText skips this line entirely, so the following block anchors directly
    // under the title strip.
    if (guidanceText != "") {
        val guidanceLabel = makeText(context, guidanceText, 18.0f, Color.RED, Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, RelativeLayout.BELOW)
        val guidanceLabelParams = guidanceLabel.layoutParams as RelativeLayout.LayoutParams
        guidanceLabelParams.topMargin = convertDpToPixel(context, 4f)
        guidanceLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER
        guidanceLabel.id = idManager.newId
        guidanceLabel.setPadding(0, padding, 0, 0)
        rootLayout.addView(guidanceLabel, guidanceLabelParams)
    }

    // The picture needs an imageUrl or a cardId, and it is left out for recommend menus and for
    // any imageUrl containing "teller_img".
    if ((resultSubMenuParams.imageUrl != "" || resultSubMenuParams.cardId != "") && !isRecommend && !resultSubMenuParams.imageUrl.contains("teller_img")) {

        // Scales from the reference width to 80% of the screen width and is used only for
        // imageMarginTop. For example, when the display width equals lineDefaultDisplayWidth,
        // ratio is 0.8 and an imageMarginTop of "50" gives 40 px of top padding.
        val ratio = 0.8 * (Prefix.displaySize.x.toDouble()) / Prefix.lineDefaultDisplayWidth
        val imageWidth = convertDpToPixel(context, 300f)

        val imageListLayout = RelativeLayout(context, null)
        val imageListLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageListLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
        imageListLayoutParams.topMargin = convertDpToPixel(context, 20f)
        imageListLayout.id = idManager.newId

        val afterImage = makeImage(context, resultSubMenuParams.imageUrl,Point(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT), 0, 0)

        // Centres the image against the full display width; for example, a 900 px image on a 1080
        // px display gets x = 90.
        afterImage.x = ((Prefix.displaySize.x).toFloat() - imageWidth) / 2

        // An empty imageMarginTop adds no padding, and a non-numeric one throws
        // NumberFormatException from toFloat.
        if (resultSubMenuParams.imageMarginTop != "") afterImage.setPadding(0, ((resultSubMenuParams.imageMarginTop.toFloat()).toDouble() * ratio).toInt(),0,0)

        imageListLayout.addView(afterImage)
        rootLayout.addView(imageListLayout, imageListLayoutParams)
    }

    // Every line-break spelling and the "-BODYSEP-" separator become a newline before any trial
    // cut, so the cut lengths below count each break as one character.
    val replacedBody = resultSubMenuParams.body
        .replace("<br>", "\n")
        .replace("<br/>", "\n")
        .replace("<br />", "\n")
        .replace("&lt;br&gt;", "\n")
        .replace("<BR>", "\n", false)
        .replace("-BODYSEP-", "\n")


    // Trial view of a normal menu: items with id below 4 keep the text before "__SEPARATE_S__"
    // when it is present, otherwise the first 30% of the characters, and "..." is added in both
    // cases. Items with id 4 or more get an empty body. For example, a 200-character body without
    // the separator becomes its first 60 characters plus "...".
    val replacedBodyForTrial: String = if (isTrial && !isAdditionalUpdateMenu) if(resultSubMenuParams.id < 4) {
            if (replacedBody.contains("__SEPARATE_S__")) {
                val endIndex = replacedBody.indexOf("__SEPARATE_S__")
                replacedBody.substring(0, endIndex) + "..."
            }else{
                replacedBody.substring(0, (0.0 + ((replacedBody.length).toDouble()) * 0.3).toInt()) + "..."
            }
        }else ""
    else if (isTrial && isAdditionalUpdateMenu && resultSubMenuParams.id == 1 && !CommonMethods.isMonthlyContracted(spm)) {
        // First additional-update item, trial, no monthly contract: the markers are removed and
        // the text is cut to 30% of the length measured before that removal. Every other case
        // shows the whole body with the three markers removed.
        replacedBody.replace("__REPLACE_TEXT_START_X__", "").replace("__REPLACE_TEXT_END_X__", "").replace("__SEPARATE_S__", "").substring(0, (0.0 + ((replacedBody.length).toDouble()) * 0.3).toInt()) + "..."
    } else replacedBody.replace("__REPLACE_TEXT_START_X__", "").replace("__REPLACE_TEXT_END_X__", "").replace("__SEPARATE_S__", "")

    val bodyLabel = makeText(context, replacedBodyForTrial, 18.0f, getColor(context, R.color.resultBodyColor), Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, RelativeLayout.BELOW)
    val bodyLabelParams = bodyLabel.layoutParams as RelativeLayout.LayoutParams
    bodyLabelParams.topMargin = convertDpToPixel(context, 5f)
    bodyLabelParams.leftMargin = convertDpToPixel(context, 33f)
    bodyLabelParams.rightMargin = convertDpToPixel(context, 25f)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        bodyLabel.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    } else {
        bodyLabel.gravity = Gravity.LEFT
    }
    bodyLabel.id = idManager.newId
    bodyLabel.setPadding(0, padding, 0, 0)
    rootLayout.addView(bodyLabel, bodyLabelParams)

    //お試し表示の場合、モザイク画像と「続きを見る」ボタンを表示する
    if ((!(CommonMethods.isMonthlyContracted(spm) && replacedBodyForTrial != "" && isAdditionalUpdateMenu && isTrial)) && isTrial) {

        // The mosaic block appears for every trial view except a monthly-contracted user on an
        // additional-update menu whose body is non-empty. Outside trial it never appears.
        val mosaicImageLayout = RelativeLayout(context, null)
        val mosaicImageLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mosaicImageLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)

        val mosaic = makeImage(context, "mosaic4", Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, RelativeLayout.BELOW)
        val mosaicParams = mosaic.layoutParams as RelativeLayout.LayoutParams
        mosaicParams.leftMargin = convertDpToPixel(context, 25f)
        mosaicParams.rightMargin = convertDpToPixel(context, 25f)
        mosaic.id = idManager.newId
        mosaicImageLayout.addView(mosaic, mosaicParams)

        val seeNextButtonLayout = RelativeLayout(context, null)
        val seeNextButtonLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centring this inner layout inside mosaicImageLayout places the button over the middle of
        // the mosaic.
        seeNextButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)


        val seeNextButton = makeImageButton(context, isRecommend.then("result_recommend_see_next_button") ?: "result_see_next_button", Point(convertDpToPixel(context, 250f), convertDpToPixel(context, 70f)), 0, 0)
        seeNextButton.setOnClickListener {
            seeNextButtonAction()
        }
        seeNextButton.id = idManager.newId
        val seeNextButtonParams = seeNextButton.layoutParams as RelativeLayout.LayoutParams
        seeNextButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        seeNextButtonLayout.addView(seeNextButton, seeNextButtonParams)

        // Recommend menus show the button without a price line.
        if (!isRecommend) {
            var priceText = "購入価格：¥" + contentsInfoParams.price
            var textSize = 15f
            // Both prices are parsed with toInt, so a non-numeric price or oldPrice throws
            // NumberFormatException. When the price is below oldPrice, the line shows both prices
            // at a smaller size.
            if (contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()) {
                priceText = "通常価格：¥" + contentsInfoParams.oldPrice + "  会員価格：¥" + contentsInfoParams.price
                textSize = 13f
            }
            // This check runs last, so on additional-update trial menus it replaces either price
            // line with the monthly-membership message.
            if (isTrial && isAdditionalUpdateMenu && (guidanceText == "月額会員登録で閲覧可能" || resultSubMenuParams.id == 1)) {
                textSize = 13f
                priceText = "月額会員登録(¥300)で閲覧可能"
            }
            val purchasePriceText = makeText(context, priceText, textSize, Color.WHITE, Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), seeNextButton.id, RelativeLayout.ALIGN_PARENT_BOTTOM)
            val purchasePriceTextParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These params replace the ones makeText set, so the line aligns with the button's
            // bottom edge, lifted 15dp by the margin below.
            purchasePriceTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, seeNextButton.id)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                purchasePriceText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                purchasePriceText.gravity = Gravity.CENTER
            }
            purchasePriceTextParams.setMargins(0, 0, 0, convertDpToPixel(context, 15f))
            seeNextButtonLayout.addView(purchasePriceText, purchasePriceTextParams)

        }

        mosaicImageLayout.addView(seeNextButtonLayout, seeNextButtonLayoutParams)
        rootLayout.addView(mosaicImageLayout, mosaicImageLayoutParams)
    }

    val rootLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    rootLayout.setPadding(0, 0, 0, padding * 2)
    rootLayout.layoutParams = rootLayoutParams
    return rootLayout
}
