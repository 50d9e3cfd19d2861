package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.cylavik.anbe.fortune.activity.LaunchActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.VendorServer

/** Shared by the tests: one stand-in server for the test run, the app pointed at it. */
object AppTestSupport {
    val server: VendorServer by lazy {
        VendorServer.start(0).also { System.setProperty("fortune.apiBase", "http://127.0.0.1:" + it.port()) }
    }

    /** Runs the main looper until [done] holds (the app's HTTP answers arrive from other threads). */
    fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Runs the main looper until [activity] starts another screen, and returns its intent. */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertNotNull("no next screen from " + activity.javaClass.simpleName, next)
        return next!!
    }

    /** Starts the screen that [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** A first start: LaunchActivity syncs against the stand-in server and moves on. */
    fun launch(): LaunchActivity {
        server
        return Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    }

    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

    /** Every visible text under [view], in order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return listOf()
        val own = if (view is TextView) listOf(view.text.toString()) else listOf()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
    }
}
