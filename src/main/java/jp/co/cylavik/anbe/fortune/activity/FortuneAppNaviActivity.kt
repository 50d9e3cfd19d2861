/*
 * Shows a recommendation page in a WebView and lets the user go back or open a prefilled support
 * email. onCreate does all the work: it sets up the layout, hands the progress bar to the base
 * class and fades it out, configures and loads the WebView, then wires the two buttons.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import jp.co.cylavik.anbe.fortune.R
import jp.co.cylavik.anbe.fortune.commons.setAlphaAnimation
import kotlinx.android.synthetic.main.activity_fortune_app_navi.*

/**
 * App navigation Activity
 */
class FortuneAppNaviActivity : CustomActivity() {
    /**
     * OnCreate
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)

        // The progress bar is handed to the base class first so the fade on the next line runs on
        // a bar it has already set up.
        initialize(progressBar)
        progressBar.setAlphaAnimation(1.0f, 0.0f, 5000, 1000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content mode setting only exists from API 21, so older devices keep their
            // default.
            appNaviContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // JavaScript is turned on before loadUrl so the page's scripts run from the first load.
        appNaviContent.settings.javaScriptEnabled = true
        appNaviContent.loadUrl("https://apps.example/osusume/osusumes")

        // Back
        backButton.setOnClickListener { finish() }
        // inquiry
        inquiryButton.setOnClickListener {
            val share = Intent()
            // ACTION_SENDTO with a mailto URI asks only email apps to handle the message.
            share.action = Intent.ACTION_SENDTO
            share.type = "text/plain"
            share.data = Uri.parse("mailto:support@mail.example")

            val spec = " 【" + Build.DEVICE + "】　" + "Android " + Build.VERSION.RELEASE
            val subject = "問い合わせ：LunaFortune"
            // The body is a form with blank fields for the user to fill in, and its <description>
            // placeholder is replaced by the device line.
            val text = ("平素は大阪人気占いをご愛顧いただき誠にありがとうございます。\n" +
                "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                "◆端末情報：<description>\n" +
                "◆メニュー名：\n" +
                "◆お名前：\n" +
                "◆お問い合わせ内容：\n\n\n").replace("<description>", spec)

            share.putExtra(Intent.EXTRA_SUBJECT, subject)
            share.putExtra(Intent.EXTRA_TEXT, text)

            startActivity(share)
        }
    }
}
