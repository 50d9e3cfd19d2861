/*
 * Launches the app against a local VendorServer and reports where it lands, printing the screen's
 * visible texts and writing a PNG. It asserts nothing, so it fails only on an exception.
 */
package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import jp.co.cylavik.anbe.fortune.activity.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.VendorServer

/**
 * The host's part of a start, with Robolectric as the host: starts the stand-in server on
 * 127.0.0.1, points the app at it, launches LaunchActivity, lets the main looper run until the
 * app moves on, then prints the next screen's name and texts and saves it as target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Port 0 lets the server choose a free port. The property is set before the activity is
        // built so that the start's requests go to this server.
        val server = VendorServer.start(0)
        System.setProperty("fortune.apiBase", "http://127.0.0.1:" + server.port())
        try {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            var next: Intent? = null
            val deadline = System.currentTimeMillis() + 30000
            // Polls for up to 30 seconds. Each round runs pending main-looper work, checks whether
            // a next activity was started, and sleeps 50 ms so background threads can post their
            // results.
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(launch).nextStartedActivity
                Thread.sleep(50)
            }
            // If no next activity starts in time, the launch screen itself is reported; otherwise
            // the started intent is built into its activity.
            val screen: Activity = if (next == null) launch
                else Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("Screen: " + screen.javaClass.simpleName)
            printTexts(screen.window.decorView)
            save(screen.window.decorView, File("target/start.png"))
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun save(root: View, file: File) {
        val width = 720
        val height = 1280
        // An exact 720 by 1280 measure gives the picture a fixed size; drawing real pixels relies
        // on the NATIVE graphics mode set on the class.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // FileOutputStream throws if the target folder does not exist.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved " + file.path)
    }
}
