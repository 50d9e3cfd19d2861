/*
 * Checks the launch screen. A first start fills the local catalogue from the server, records the
 * previous screen name, the ad flag and the install date, and then opens registration. The proxy
 * variant strips the hot flag from every catalogue entry. The failure variant points the app at an
 * unreachable port to show the connection error dialog.
 */
package jp.co.cylavik.anbe.fortune

import jp.co.cylavik.anbe.fortune.AppTestSupport.idleUntil
import jp.co.cylavik.anbe.fortune.AppTestSupport.latestDialog
import jp.co.cylavik.anbe.fortune.AppTestSupport.launch
import jp.co.cylavik.anbe.fortune.AppTestSupport.nextScreen
import jp.co.cylavik.anbe.fortune.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @Test
    fun firstStartSyncsTheCatalogueAndOpensRegistration() {
        val activity = launch()
        val next = nextScreen(activity)
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        // More than ten entries under app code ABC show that the catalogue was stored.
        assertTrue(activity.realmManager.getContentsInfo("ABC").size > 10)
        assertEquals("LaunchToRegister", activity.realmManager.selectedData.beforeViewName)
        assertEquals("1", activity.spm.showAdFlag)
        // the install date is today's, in Tokyo
        val today = SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date())
        assertEquals(today, activity.spm.installDate)
    }

    @Test
    fun aCatalogueWithoutPaidHotMenusStillOpensRegistration() {
        // Only the contents_info answer is edited, with each hot flag value replaced by an empty
        // one.
        AppTestSupport.withProxy({ path, body -> if (path.endsWith("/contents_info")) body.replace("\"flags\":\"hot\"", "\"flags\":\"\"") else body }) {
            val activity = launch()
            assertEquals(RegisterActivity::class.java.name, nextScreen(activity).component!!.className)
            assertTrue(activity.realmManager.getContentsInfo("ABC").none { it.flags.contains("hot") })
        }
    }

    @Test
    fun aFailedRequestShowsTheConnectionError() {
        // Touched first so that the lazy start has already set fortune.apiBase. Otherwise base
        // would read as null, and launch() would start the server and overwrite the port-1
        // address.
        AppTestSupport.server
        val base = System.getProperty("fortune.apiBase")
        // Nothing is expected to answer on port 1, so every request fails to connect.
        System.setProperty("fortune.apiBase", "http://127.0.0.1:1")
        try {
            val activity = launch()
            // The dialog comes from the failed request's callback, so the looper is pumped until
            // the dialog shows.
            idleUntil { latestDialog()?.isShowing == true }
            assertEquals("サーバーとの通信に失敗しました。", shadowOf(latestDialog()).title)
        } finally {
            System.setProperty("fortune.apiBase", base)
        }
    }
}
