/*
 * Shows a fixed profile text on one screen, with a back button. onCreate sets the layout, passes
 * the progress bar to the base class, fills the text view from a string literal and sets its
 * color.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.os.Bundle
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.getColor
import kotlinx.android.synthetic.main.activity_fortune_teller.*

/**
 * Fortune teller profile Activity
 */
class FortuneTellerActivity : CustomActivity() {
    /**
     * OnCreate
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before the synthetic view properties below, because they look
        // up views in this layout.
        setContentView(R.layout.activity_fortune_teller)

        // Unlike the navigation screen, this screen calls no fade animation on the progress bar
        // after the base class gets it.
        initialize(progressBar)

        // Profile text
        fortuneTellerText1.text =
            "●産経学園講師(タロット星占い。西洋占星術）\n" +
                "●日本占い学習センター講師(四柱推命。タロット星占い。西洋占星術)\u00A0\n" +
                "●星川ルナ占星術スクール\u00A0\n" +
                "●国際予想科学協会会員\n" +
                "●占いサロン「水瓶座の時代」主宰\n" +
                "●占いサロン「幸せの扉」主宰　(見本線一番駅東出口すぐ・サンプルビル2階）\n" +
                "●占いサロン「フェニックス」主宰　(見本線二番駅東出口すぐ・サンプル商店街内）\n\n" +
                "正統派占い師・フォーチューンアナリスト・セラピスト・占術家・起業家・コンサルタント等 多方面にわたり活躍中。占いサロン「水瓶座の時代」を主宰。占い鑑定歴は30年にわたり、人間を研究し、心理を分析して、 あらゆる占法を駆使し、独自の鑑定法を確立する傍ら、 TV・雑誌・新聞・執筆・本の出版等、マスコミで有名な占い師。女優・モデルなどの芸能人、財界トップが当たると唸り、行列多数×予約殺到の超当たる占い師としてメディアで話題となる。\n\n" +
                "さらに、日本の先駆者的なカルチャーセンター「産経学園」2校にて、講師としても活躍中。 平成7年発行の「笑いの止まらない小さな会社の作り方」の本の中で、 (大阪商法で鍛えた社長さんたちがビジネスの極意教えます。)起業家として紹介。\n\n" +
                "【雑誌・書籍】\n" +
                "□ 雑誌(アンアン)、朝日新聞、読売新に掲載 \n" +
                "スポーツ報知に風水の旅1年間連載\n" +
                "□ 毎日の星占い乙女座ー秘められた運命と未来(青春プチBOOK) \n" +
                "星川ルナ、日本占術協会(文庫ー1991/1)\u000B\n" +
                "【テレビ】\n" +
                "□ TBS TV(山田邦子のしあわせにして)\n" +
                "レギュラー出演 　　\n" +
                "□ TV 大阪　\n" +
                "□ ABC TV H \n" +
                "□ NTV （日本テレビ）開運大吉　占いの全て教えます\n" +
                "□ YTV H （読売テレビ）18年(なるトモ)　出演\n\n" +
                "【運営店舗】\n" +
                "星川ルナ直営「占いサロン4店舗」\n" +
                "23年間の経営の実績と信用"
        // The color comes from the commons getColor helper, which takes this context and a
        // resource id. setTextColor replaces whatever text color the view had before, including
        // one from the layout, so this white is always the color shown.
        fortuneTellerText1.setTextColor(getColor(this, R.color.whiteColor))

        // Back
        backButton.setOnClickListener { finish() }
    }
}
