/*
 * Fetches a user's account info from the server for a token, using HttpURLConnection. The fetch
 * runs on the IO dispatcher and wraps every failure (network, HTTP status, malformed JSON) in a
 * failed Result. A good reply's JSON body is mapped into UserInfo.
 */
package com.xp36.xpush.data.repository

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * isNull is also true for a missing key, so vipExpireTime is null when the field is absent or
 * null; optInt gives 0 for a missing count.
 */
data class UserInfo(
    val uid: Long,
    val vipExpireTime: String?,
    val todayMessages: Int,
    val totalMessages: Int,
)

class AppRepository {
    /**
     * GET <serverUrl>/api/user/info with the token as a Bearer header. A status other than 200 fails
     * with the server's `message`, or "HTTP <code>" without one.
     */
    suspend fun fetchUserInfo(serverUrl: String, token: String): Result<UserInfo> = withContext(Dispatchers.IO) {
        runCatching {
            // trimEnd drops any trailing slashes, so a server URL ending in / still yields a
            // single slash before api.
            val conn = URL(serverUrl.trimEnd('/') + "/api/user/info").openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Authorization", "Bearer $token")
                val code = conn.responseCode
                // Non-200 bodies come from errorStream, which can be null; the safe calls below
                // then give an empty body.
                val stream = if (code == HttpURLConnection.HTTP_OK) conn.inputStream else conn.errorStream
                val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                if (code != HttpURLConnection.HTTP_OK) {
                    // The error body may not be JSON. A parse failure or a blank message falls
                    // back to the code, e.g. a 401 with an HTML body fails as HTTP 401.
                    val message = runCatching { JSONObject(body).optString("message") }.getOrNull()
                    throw IOException(if (message.isNullOrEmpty()) "HTTP $code" else message)
                }
                // getLong throws when uid is missing, so such a reply becomes a failed Result
                // rather than a user.
                val json = JSONObject(body)
                UserInfo(
                    uid = json.getLong("uid"),
                    vipExpireTime = if (json.isNull("vipExpireTime")) null else json.getString("vipExpireTime"),
                    todayMessages = json.optInt("todayMessages"),
                    totalMessages = json.optInt("totalMessages"),
                )
            } finally {
                // Runs after both success and any throw, so the connection is always released.
                conn.disconnect()
            }
        }
    }
}
