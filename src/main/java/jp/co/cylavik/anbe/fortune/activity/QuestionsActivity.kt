/*
 * Builds a help screen: after the layout is inflated, it hands its progress bar to the base class,
 * styles the unsubscribe text as a link that opens a web page, and closes itself from the back
 * button.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.R

class QuestionsActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)

        // Must follow setContentView, since findViewById only finds views in the inflated layout.
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        // Opens the Google Play help page on cancelling subscriptions
        findViewById<TextView>(R.id.unsubscribeButton).setOnClickListener {
            val uri = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja")
            // ACTION_VIEW lets the system choose an app that can open this web address.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        val view = findViewById<TextView>(R.id.unsubscribeButton)
        // Sets the paint flags to underline alone, so the text reads as a link.
        view.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        findViewById<Button>(R.id.backButton).setOnClickListener {
            // Ends this screen and returns to the one below it.
            finish()
        }
    }
}
