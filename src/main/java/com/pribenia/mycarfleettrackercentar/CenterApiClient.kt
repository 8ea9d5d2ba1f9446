/*
 * Sends every server call through one shared OkHttp client and returns each parsed JSON reply to a
 * callback as a Result. The host is built from the tenant code. Every call except register and
 * version gets its base URL and bearer token from CenterPreferences through auth, so a tenant code
 * and token must already be stored. All requests go through execute, which runs them
 * asynchronously, so callbacks run on an OkHttp background thread and not on the main thread.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Context
import android.provider.Settings
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object CenterApiClient {
    /**
     * Every request reuses this one client, so connections are pooled. A stalled connect gives up
     * after 15 s and a stalled read after 20 s.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Registration sends no token, because none exists yet. The code is lowercased both in the
     * host name and in the tenantCode field, so "ABC" and "abc" reach the same tenant. The raw
     * reply goes to the caller, and this method stores nothing.
     */
    fun register(context: Context, code: String, username: String, password: String, callback: (Result<JSONObject>) -> Unit) {
        // ANDROID_ID identifies this installation to the server.
        val installationId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val body = FormBody.Builder()
            .add("tenantCode", code.lowercase())
            .add("installationId", installationId)
            .add("username", username)
            .add("password", password)
            .build()
        val request = Request.Builder()
            .url("https://${code.lowercase()}.fleethost.example/api/v1/center/register.php")
            .post(body)
            .build()
        execute(request, callback)
    }

    /**
     * The relative path is appended to the stored base URL by auth.
     */
    fun vehicles(context: Context, callback: (Result<JSONObject>) -> Unit) =
        execute(auth(context, "vehicles.php").get().build(), callback)

    fun history(context: Context, deviceId: String, date: String, callback: (Result<JSONObject>) -> Unit) {
        // The full URL is built here so that both query values can be URL-encoded; for example,
        // deviceId "A 1" becomes "A+1".
        val url = CenterPreferences(context).baseUrl + "history.php?deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8")
        // absolute = true stops auth from putting the base URL in front a second time.
        execute(auth(context, url, true).get().build(), callback)
    }

    fun requests(context: Context, callback: (Result<JSONObject>) -> Unit) =
        execute(auth(context, "requests.php").get().build(), callback)

    fun address(context: Context, lat: Double, lon: Double, callback: (Result<JSONObject>) -> Unit) {
        // The coordinates are written with Double.toString, e.g. 44.8 becomes "44.8", and are not
        // encoded.
        val url = CenterPreferences(context).baseUrl + "address.php?lat=$lat&lon=$lon"
        execute(auth(context, url, true).get().build(), callback)
    }

    /**
     * No bearer token is sent, and the file is fetched from the tenant root rather than the API
     * path.
     */
    fun version(context: Context, callback: (Result<JSONObject>) -> Unit) {
        val p = CenterPreferences(context)
        val request = Request.Builder()
            .url("https://${p.tenantCode}.fleethost.example/version.json")
            .get()
            .build()
        execute(request, callback)
    }

    fun createRequest(context: Context, deviceId: String, title: String, bodyText: String, reassignedFrom: Long?, callback: (Result<JSONObject>) -> Unit) {
        val form = FormBody.Builder()
            .add("deviceId", deviceId)
            .add("title", title)
            .add("body", bodyText)
        // The field is sent only when a value exists, so the server sees the field as absent
        // rather than empty.
        reassignedFrom?.let { form.add("reassignedFrom", it.toString()) }
        execute(auth(context, "requests.php").post(form.build()).build(), callback)
    }

    /**
     * The token is read on every call, so a newly saved token takes effect at once. An empty token
     * still produces the header "Bearer ".
     */
    private fun auth(context: Context, path: String, absolute: Boolean = false): Request.Builder {
        val p = CenterPreferences(context)
        val url = if (absolute) path else p.baseUrl + path
        return Request.Builder()
            .url(url)
            .header("Authorization", "Bearer ${p.token}")
    }

    private fun execute(request: Request, callback: (Result<JSONObject>) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(Result.failure(e))
            override fun onResponse(call: Call, response: Response) {
                // use closes the response body once the callback has run.
                response.use {
                    // An empty or unparseable body is replaced by a JSON object that holds only a
                    // fixed error message, so the checks below still have an "error" field to
                    // report.
                    val json = runCatching { JSONObject(it.body?.string().orEmpty()) }.getOrElse { JSONObject().put("error", "Neispravan odgovor servera.") }
                    // A call fails on a non-2xx status or when "ok" is false; a missing "ok"
                    // counts as success. For example, 200 with {"ok":false,"error":"x"} fails with
                    // "x", and 500 without "error" reports a generic message with the status code.
                    if (!it.isSuccessful || !json.optBoolean("ok", true)) callback(Result.failure(IOException(json.optString("error", "Greška servera ${it.code}."))))
                    else callback(Result.success(json))
                }
            }
        })
    }
}
