/*
 * Shared helpers for the Robolectric tests. One local VendorServer is started lazily for the run,
 * and its address is written to the system property fortune.apiBase, which the app reads as its
 * API base. Tests start screens and then pump the main looper with idleUntil until a condition
 * holds, because HTTP answers arrive on other threads. withProxy points the property at a
 * forwarding server for one block and then restores it. Every path must touch server first so that
 * its lazy start has set the property.
 */
package jp.co.cylavik.anbe.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import jp.co.cylavik.anbe.fortune.activity.LaunchActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.VendorServer

/** Shared by the tests: one stand-in server for the test run, the app pointed at it. */
object AppTestSupport {
    /**
     * Port 0 lets the system pick a free port. The property is set once, on first access, so any
     * read of fortune.apiBase needs server touched before it.
     */
    val server: VendorServer by lazy {
        VendorServer.start(0).also { System.setProperty("fortune.apiBase", "http://127.0.0.1:" + it.port()) }
    }

    /** Runs the main looper until [done] holds (the app's HTTP answers arrive from other threads). */
    fun idleUntil(done: () -> Boolean): Boolean {
        // After 20 seconds it returns false instead of throwing, so callers that need a failure
        // must assert the result.
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            // Each turn runs every queued main-looper task before checking, so idleUntil { true }
            // runs the looper exactly once.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Runs the main looper until [activity] starts another screen, and returns its intent. */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so a later call
        // sees the intent after it.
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
        // Touching server starts it and sets fortune.apiBase before the activity reads it.
        server
        return Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    }

    /** Runs [block] with the app pointed at a server that passes each request on to the stand-in and lets [edit] change the answer for a path. */
    fun withProxy(edit: (String, String) -> String, block: () -> Unit) {
        val base = "http://127.0.0.1:" + server.port()
        // The proxy binds to the loopback address on port 0, so it gets its own free port apart
        // from the VendorServer's.
        val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        proxy.createContext("/") { ex ->
            val c = URL(base + ex.requestURI).openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            val sent = ex.requestBody.readBytes()
            // A request body is forwarded only when the incoming request carried one.
            if (sent.isNotEmpty()) { c.doOutput = true; c.outputStream.use { it.write(sent) } }
            val answer = edit(ex.requestURI.path, c.inputStream.readBytes().toString(Charsets.UTF_8)).toByteArray()
            // The edited body always goes back with status 200, whatever the path.
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        proxy.start()
        System.setProperty("fortune.apiBase", "http://127.0.0.1:" + proxy.address.port)
        // The property returns to the direct server even when block throws, and the proxy then
        // stops without delay.
        try { block() } finally { System.setProperty("fortune.apiBase", base); proxy.stop(0) }
    }

    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

    /** Every visible text under [view], in order. */
    fun texts(view: View): List<String> {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.visibility != View.VISIBLE) return listOf()
        val own = if (view is TextView) listOf(view.text.toString()) else listOf()
        // Depth-first: a view's own text comes before its children's, and children come in index
        // order.
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
    }
}
