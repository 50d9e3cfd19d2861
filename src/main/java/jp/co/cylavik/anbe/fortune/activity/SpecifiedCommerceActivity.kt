/*
 * A static text screen with a back button. The button finishes the activity, returning to
 * whichever screen opened it.
 */
package jp.co.cylavik.anbe.fortune.activity

import android.os.Bundle
import jp.co.cylavik.anbe.fortune.R
import kotlinx.android.synthetic.main.activity_specified_commerce.*

/**
 * Specified commercial transactions Activity (the text is the string resource specified_commerce_text)
 */
class SpecifiedCommerceActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specified_commerce)

        initialize(progressBar)

        // Back
        backButton.setOnClickListener { finish() }
    }
}
