/*
 * The four public methods are thin calls into request. They differ only in isPost and in the
 * keepAnswer lambda that turns the body into json, naturalJson or str. request opens the URL from
 * requestUrl, adds the header and form, checks the status and reads the body. It then hands the
 * outcome to a Handler on the main looper.
 */
package jp.co.cylavik.anbe.fortune.model

import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * One request to the vendor's servers, with basic authentication when apiId is given. The request
 * runs on its own thread; the answer is kept in json, naturalJson or str, and then successAction
 * runs on the main thread. Any failure (no connection, an answer other than 2xx, a body that does
 * not parse) runs errorAction there instead.
 *
 * The Java system property fortune.apiBase (e.g. http://127.0.0.1:8080), when set, replaces the
 * scheme, host and port of every URL; path and query stay.
 */
class ApiConnectManager {
    /**
     * Each field holds the last answer of its kind. A failed parse leaves it unchanged, because
     * the JSONObject or JSONArray constructor throws before the assignment.
     */
    var json = JSONObject()
    var naturalJson = JSONArray()
    var str = ""

    // POST of the form fields; the answer is a JSON object.
    fun getApiResponse(url: String, fields: List<Pair<String, String>> = listOf(), apiId: String, apiPw: String,
                       successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, fields, apiId, apiPw, true, successAction, errorAction) { json = JSONObject(it) }
    }

    // GET; the answer is a JSON object.
    fun getApiResponseProtocolGet(url: String, apiId: String, apiPw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, listOf(), apiId, apiPw, false, successAction, errorAction) { json = JSONObject(it) }
    }

    // GET; the answer is a JSON array.
    fun getApiResponseToNaturalJson(url: String, apiId: String, apiPw: String, successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, listOf(), apiId, apiPw, false, successAction, errorAction) { naturalJson = JSONArray(it) }
    }

    // POST of the form fields; the answer is kept as text.
    fun getApiResponseToString(url: String, fields: List<Pair<String, String>>, apiId: String, apiPw: String,
                               successAction: () -> Unit, errorAction: () -> Unit) {
        request(url, fields, apiId, apiPw, true, successAction, errorAction) { str = it }
    }

    private fun request(url: String, fields: List<Pair<String, String>>, apiId: String, apiPw: String, isPost: Boolean,
                        successAction: () -> Unit, errorAction: () -> Unit, keepAnswer: (String) -> Unit) {
        // The Handler is bound to the main looper whatever thread calls, so the actions reach the
        // main thread even when the caller is a worker such as an IntentService.
        val handler = Handler(Looper.getMainLooper())
        Thread(Runnable {
            val isSuccess = try {
                val connection = requestUrl(url).openConnection() as HttpURLConnection
                // The limit is 15 s each to connect and to read. A timeout throws and so runs
                // errorAction.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                if (apiId != "") {
                    // NO_WRAP keeps Base64 from adding a line break to the header value.
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("$apiId:$apiPw".toByteArray(), Base64.NO_WRAP))
                }
                if (isPost) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    // URLEncoder turns spaces into +, so token "a b" and packagename "x" give
                    // "token=a+b&packagename=x". No fields give an empty body.
                    val form = fields.joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
                    connection.outputStream.use { it.write(form.toByteArray()) }
                }
                // Only 2xx passes: 204 / 100 is 2, while 304 gives 3 and goes to errorAction.
                if (connection.responseCode / 100 != 2) throw IOException("HTTP " + connection.responseCode + " from " + url)
                keepAnswer(connection.inputStream.bufferedReader().use { it.readText() })
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            handler.post { if (isSuccess) successAction() else errorAction() }
        }).start()
    }

    private fun requestUrl(url: String): URL {
        val original = URL(url)
        // Without the property, the URL is used unchanged.
        val base = URL(System.getProperty("fortune.apiBase") ?: return original)
        // A base without a port gives -1, which means the scheme's default port. file is the
        // original path with its query.
        return URL(base.protocol, base.host, base.port, original.file)
    }
}
