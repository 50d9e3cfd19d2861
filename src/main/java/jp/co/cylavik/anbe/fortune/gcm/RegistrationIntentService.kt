/*
 * Runs on the IntentService worker thread, once per start intent. It fetches the instance ID token
 * for Prefix.gcmSenderId and posts it, with the package name, to the registration URL through
 * ApiConnectManager.
 */
package jp.co.cylavik.anbe.fortune.gcm

import android.app.IntentService
import android.content.Intent
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.model.ApiConnectManager

/**
 * Gets the push token and registers it at the push server.
 */
class RegistrationIntentService : IntentService("RegistrationIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val token = InstanceID.getInstance(this).getToken(Prefix.gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE)

        // An empty apiId sends no Authorization header, and the empty actions leave the outcome
        // unused.
        ApiConnectManager().getApiResponseToString(
                url = Prefix.gcmAddTermUrl,
                fields = listOf(Pair("token", token), Pair("packagename", Prefix.packageName)),
                apiId = "",
                apiPw = "",
                successAction = {},
                errorAction = {}
        )
    }
}
