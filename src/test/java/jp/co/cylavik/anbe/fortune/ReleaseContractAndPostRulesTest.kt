/*
 * Robolectric tests of TermsActivity's menu release rules, CommonMethods' monthly contract and the
 * form a saved result posts. Every time is built from the current clock in Tokyo time through
 * at(), so the checks hold on any day. The tests write straight into the activity's spm and
 * realmManager. The post test points the fortune.apiBase system property at a loopback capture
 * server and puts the old value back afterwards.
 */
package jp.co.cylavik.anbe.fortune

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import jp.co.cylavik.anbe.fortune.activity.TermsActivity
import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReleaseContractAndPostRulesTest {
    private val activity = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
    private val minute = 60000L
    private val day = 86400000L

    /**
     * Formats now plus offset milliseconds in Tokyo time. The default pattern writes +09:00 as
     * literal text, which is right only because the zone is fixed to Tokyo. For example,
     * at(-minute) is the moment one minute ago.
     */
    private fun at(offset: Long, pattern: String = "yyyy-MM-dd'T'HH:mm:ss'+09:00'") =
        SimpleDateFormat(pattern, Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date(System.currentTimeMillis() + offset))

    /**
     * The default closing time lies far ahead, so only openedAt decides.
     */
    private fun released(openedAt: String, closedAt: String = "2099-12-31T23:59:59+09:00") =
        activity.checkMenuReleased(ContentsInfoParams().also { it.openedAt = openedAt; it.closedAt = closedAt })

    @Test
    fun menusAreReleasedBetweenTheirBoundsCountingYear1xxxAsDaysFromInstall() {
        assertTrue(released(at(-minute), at(minute)))
        assertFalse(released(at(minute)))
        assertFalse(released(at(-day), at(-minute)))
        // 1007 = seven days after the install date
        activity.spm.installDate = at(-7 * day - minute, "yyyy-MM-dd kk:mm:ss")
        assertTrue(released("1007-01-01T00:00:00+09:00"))
        // An install seven days less one minute ago has not yet reached day seven, but it has
        // passed day six.
        activity.spm.installDate = at(-7 * day + minute, "yyyy-MM-dd kk:mm:ss")
        assertFalse(released("1007-01-01T00:00:00+09:00"))
        assertTrue(released("1006-01-01T00:00:00+09:00"))
        // whole days until a sub menu opens, cut toward zero
        assertEquals(3, activity.getSubMenuOpenedAtDifferenceDays(at(3 * day + 60 * minute)))
        assertEquals(1, activity.getSubMenuOpenedAtDifferenceDays(at(36 * 60 * minute)))
        // 36 hours is 1.5 days and gives 1; minus 12 hours gives 0, not -1.
        assertEquals(0, activity.getSubMenuOpenedAtDifferenceDays(at(-12 * 60 * minute)))
        assertEquals(-2, activity.getSubMenuOpenedAtDifferenceDays(at(-2 * day - 60 * minute)))
    }

    @Test
    fun theMonthlyContractIsEmptyActiveForThirtyDaysThenExpired() {
        val spm = activity.spm
        assertFalse(CommonMethods.isMonthlyContracted(spm))
        assertEquals("定期購読 : 未購入", CommonMethods.getMonthlyContractDateToString(spm))
        // stored as InductionActivity does: a Tokyo date at noon
        fun tokyo(days: Int) = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN).apply { add(Calendar.DATE, days) }
        // Two days ago at noon, so the thirty-day term ends 28 days from today, which is the date
        // the text must show.
        spm.contractDate = tokyo(-2).let { "%04d-%02d-%02d 12:00:00.000+09:00".format(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DATE]) }
        assertTrue(CommonMethods.isMonthlyContracted(spm))
        val end = tokyo(28)
        assertEquals("定期購読 : ${end[Calendar.YEAR]}年${end[Calendar.MONTH] + 1}月${end[Calendar.DATE]}日 まで利用可能",
            CommonMethods.getMonthlyContractDateToString(spm))
        // A date written like the install date, with no zone or milliseconds, is read too; at 29
        // days old it is still inside the term.
        spm.contractDate = at(-29 * day, "yyyy-MM-dd kk:mm:ss")
        assertTrue(CommonMethods.isMonthlyContracted(spm))
        // At 32 days old the contract is past its term, and the text switches to the expired form.
        spm.contractDate = at(-32 * day, "yyyy-MM-dd 12:00:00.000+09:00")
        assertFalse(CommonMethods.isMonthlyContracted(spm))
        assertTrue(CommonMethods.getMonthlyContractDateToString(spm).startsWith("定期購読 : 期限切れ。"))
    }

    @Test
    fun aResultRequestPostsTheProfileInTheServersFormat() {
        val posted = LinkedBlockingQueue<String>()
        val capture = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Records each request body and answers 200 with an empty result list; a length of 0 in
        // sendResponseHeaders allows a chunked body of any length.
        capture.createContext("/") { ex ->
            posted.add(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write("{\"result\":[]}".toByteArray()) }
        }
        capture.start()
        val base = System.getProperty("fortune.apiBase")
        System.setProperty("fortune.apiBase", "http://127.0.0.1:" + capture.address.port)
        try {
            val realm = activity.realmManager
            realm.saveProfile(ProfileParams().apply {
                fullName = "山田太郎"; birthday = "19900507"; birthtime = "0700"; birthtimeUnknown = true; gender = "男性"; fromPref = "大阪府"
                targetFullName = "佐藤花子"; targetBirthday = "19921231"; targetBirthtime = "0930"; targetGender = "女性"
            })
            var saved = false
            CommonMethods.saveResult(realm, ContentsInfoParams().apply { appCode = "ABC"; itemcd = "love001" }, realm.lastProfile.id, { saved = true }, {})
            // Waits up to 20 seconds for the post; on a timeout poll gives null and the !! fails
            // the test. The body is split as a form: the key before the first =, and the
            // URL-decoded value after it.
            val form = posted.poll(20, TimeUnit.SECONDS)!!.split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            // Birthdays gain dashes, birthtimeUnknown sends 1200 in place of 0700, and 男性 and 女性
            // become M and F. Only these keys are compared, so any other posted field does not
            // matter.
            assertEquals(mapOf("name" to "山田太郎", "birthday" to "1990-05-07", "birthtime" to "1200", "pref" to "大阪府", "gender" to "M",
                "target_name" to "佐藤花子", "target_birthday" to "1992-12-31", "target_birthtime" to "0930", "target_gender" to "F"),
                form.filterKeys { it in listOf("name", "birthday", "birthtime", "pref", "gender", "target_name", "target_birthday", "target_birthtime", "target_gender") })
            // The success callback can run after the post is captured, so the test waits for it.
            assertTrue(AppTestSupport.idleUntil { saved })
        } finally {
            if (base == null) System.clearProperty("fortune.apiBase") else System.setProperty("fortune.apiBase", base)
            capture.stop(0)
        }
    }
}
