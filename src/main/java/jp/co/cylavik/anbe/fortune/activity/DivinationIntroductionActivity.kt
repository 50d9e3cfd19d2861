/*
 * Screen that shows a fixed introduction to the fortune-teller's reading styles in white text,
 * with a back button that closes it. It calls the shared initialize from CustomActivity right
 * after inflating its layout.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.getColor

class DivinationIntroductionActivity: CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divination_introduction)
        // initialize follows setContentView because findViewById finds the progress bar only once
        // the layout is inflated.
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        findViewById<TextView>(R.id.divinationIntroduction1).apply {
            text = "星野ミライのスコープ鑑定\n\n星野ミライの鑑定では水晶玉やスコープビジョンを用いて鑑定を行っていきます。\nその時映し出された状況や、ビジョンなどを見せることによって具体的でかつ圧倒的なパワフルな力で鑑定を行っていきます。\n\n" +
                    "◆星野ミライのスコープ鑑定\n\n異次元の占い師\u3000星野ミライは特別なスコープを覗くことにより状況を映し出していきます。\n水晶玉やスコープによってパワフルな結果を映し出しあなたに現実をお見せしていきます。\n\n" +
                    "◆異次元のタロット\n\n星野ミライの鑑定では異次元のタロットにより、3Dにてその状況を映し出します。\nまるでホログラムのように今の状況が浮かび上がります。"

            setTextColor(getColor(this@DivinationIntroductionActivity, R.color.whiteColor))
        }

        findViewById<Button>(R.id.backButton).apply {
            setOnClickListener {
                // Closing this activity returns to the screen below it on the back stack.
                finish()
            }
        }
    }
}
