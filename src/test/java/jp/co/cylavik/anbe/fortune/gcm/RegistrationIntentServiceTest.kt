/*
 * Checks that a launch starts RegistrationIntentService and that running it registers the device
 * token with the test server.
 */
package jp.co.cylavik.anbe.fortune.gcm

import android.content.Intent
import jp.co.cylavik.anbe.fortune.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationIntentServiceTest {
    @Test
    fun launchStartsThePushRegistrationWhichRegistersTheToken() {
        val launch = AppTestSupport.launch()
        val started: Intent = shadowOf(launch).nextStartedService
        assertEquals(RegistrationIntentService::class.java.name, started.component!!.className)
        // The server is shared, so the count before the run is kept and only a new registration
        // counts.
        val before = AppTestSupport.server.registeredTokens().size
        // Runs the service's work directly on the test thread instead of a background one.
        Robolectric.buildIntentService(RegistrationIntentService::class.java, started).create().handleIntent()
        assertTrue(AppTestSupport.idleUntil { AppTestSupport.server.registeredTokens().size > before })
        // The token the service stored in the gms_iid preferences must be the one registered last.
        val token = launch.getSharedPreferences("gms_iid", 0).getString("token", null)
        assertEquals(token, AppTestSupport.server.registeredTokens().last())
    }
}
