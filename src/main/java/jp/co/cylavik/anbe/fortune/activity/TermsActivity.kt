package jp.co.cylavik.anbe.fortune.activity

import android.os.Bundle
import jp.co.cylavik.anbe.fortune.R
import kotlinx.android.synthetic.main.activity_terms.*

/**
 * Terms of use Activity (the text is the string resource terms_text)
 */
class TermsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        initialize(progressBar)

        // Back
        backButton.setOnClickListener { finish() }
    }
}
