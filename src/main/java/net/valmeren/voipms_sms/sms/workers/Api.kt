/*
 * Holds the account settings keys and the one function every worker uses to reach the provider.
 * callApi reads the credentials and API address from the default preferences and sends them as an
 * encoded query string in a GET request. It then turns the JSON answer into the caller's response
 * class, all on the IO dispatcher.
 */
package net.valmeren.voipms_sms.sms.workers

import android.content.Context
import android.preference.PreferenceManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.valmeren.voipms_sms.sms.moshi

/** Settings of the account, in the app's default SharedPreferences. */
const val SETTING_API_URL = "api_url"
const val SETTING_EMAIL = "email"
const val SETTING_PASSWORD = "password"
const val DEFAULT_API_URL = "https://voip.ms/api/v1/rest.php"

/** Output key of a work that failed: the status that the API answered. */
const val KEY_ERROR = "error"

/**
 * Calls a method of the provider's REST API with the account's credentials and the given
 * parameters, and parses its JSON answer into the given class.
 *
 * @throws IOException when the API can't be reached or its answer can't be read.
 */
suspend fun <T> callApi(
    context: Context,
    method: String,
    params: Map<String, String>,
    responseClass: Class<T>
): T = withContext(Dispatchers.IO) {
    @Suppress("DEPRECATION")
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    // params come after the credentials and method in the map, so a key repeated in params
    // replaces the earlier value.
    val query = mapOf(
        "api_username" to settings.getString(SETTING_EMAIL, "")!!,
        "api_password" to settings.getString(SETTING_PASSWORD, "")!!,
        "method" to method
    ).plus(params).entries.joinToString("&") {
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
    }
    val url = URL(settings.getString(SETTING_API_URL, DEFAULT_API_URL) + "?" + query)
    val connection = url.openConnection() as HttpURLConnection
    try {
        // HttpURLConnection throws IOException here for an error HTTP status as well as for a
        // failed connection, and the workers turn either into a retry.
        val body = connection.inputStream.bufferedReader().use { it.readText() }
        moshi.adapter(responseClass).fromJson(body)
            ?: throw IOException("The API answered $method with null")
    } finally {
        connection.disconnect()
    }
}
