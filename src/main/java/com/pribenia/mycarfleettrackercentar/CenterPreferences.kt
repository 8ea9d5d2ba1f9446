/*
 * Stores the tenant code, API token and username in a private SharedPreferences file and derives
 * the configured flag and the tenant's API base URL from them. The getters read live on every
 * access, so the separate instances CenterApiClient creates for each call all see the values
 * written by save.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Context
import android.content.SharedPreferences

class CenterPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("center_config", Context.MODE_PRIVATE)
    var tenantCode: String
        get() = prefs.getString("tenant_code", "") ?: ""
        private set(value) = prefs.edit().putString("tenant_code", value).apply()
    var token: String
        get() = prefs.getString("api_token", "") ?: ""
        private set(value) = prefs.edit().putString("api_token", value).apply()
    var username: String
        get() = prefs.getString("username", "") ?: ""
        private set(value) = prefs.edit().putString("username", value).apply()

    /**
     * All three values must be non-blank.
     */
    val configured: Boolean get() = tenantCode.isNotBlank() && token.isNotBlank() && username.isNotBlank()
    /**
     * The trailing slash lets relative paths be appended directly; for example, tenant "abc" and
     * "vehicles.php" give ".../api/v1/center/vehicles.php".
     */
    val baseUrl: String get() = "https://${tenantCode}.fleethost.example/api/v1/center/"

    fun save(code: String, apiToken: String, authenticatedUsername: String) {
        // All three values are written in one edit. The code is lowercased to match how register
        // addresses the tenant.
        prefs.edit()
            .putString("tenant_code", code.lowercase())
            .putString("api_token", apiToken)
            .putString("username", authenticatedUsername)
            .apply()
    }
}
