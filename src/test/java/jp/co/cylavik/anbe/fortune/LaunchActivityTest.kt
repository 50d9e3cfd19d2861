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

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @Test
    fun firstStartSyncsTheCatalogueAndOpensRegistration() {
        val activity = launch()
        val next = nextScreen(activity)
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        assertTrue(activity.realmManager.getContentsInfo("ABC").size > 10)
        assertEquals("LaunchToRegister", activity.realmManager.selectedData.beforeViewName)
        assertEquals("1", activity.spm.showAdFlag)
    }

    @Test
    fun aFailedRequestShowsTheConnectionError() {
        AppTestSupport.server
        val base = System.getProperty("fortune.apiBase")
        System.setProperty("fortune.apiBase", "http://127.0.0.1:1")
        try {
            val activity = launch()
            idleUntil { latestDialog()?.isShowing == true }
            assertEquals("サーバーとの通信に失敗しました。", shadowOf(latestDialog()).title)
        } finally {
            System.setProperty("fortune.apiBase", base)
        }
    }
}
