/*
 * Stores the app's settings in a preferences DataStore reached through the Context, and exposes
 * each one as a Flow plus a suspend setter. Each Flow maps the shared preferences snapshot to one
 * key and substitutes a default when that key was never written. Each setter runs its own edit
 * transaction on that one key. The per-package set is updated by read-modify-write inside a single
 * edit.
 */
package com.xp36.xpush.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {

    /**
     * These string names are the keys as stored on disk, so renaming one orphans values already
     * saved under the old name.
     */
    companion object Keys {
        val SERVER_URL = stringPreferencesKey("server_url")
        val TOKEN = stringPreferencesKey("token")
        val AUTO_START = booleanPreferencesKey("auto_start")
        val APP_ENABLED = booleanPreferencesKey("app_enabled")
        val AUTO_RECONNECT = booleanPreferencesKey("auto_reconnect")
        val KEEP_ALIVE = booleanPreferencesKey("keep_alive")
        val BACKGROUND_IMAGE_URI = stringPreferencesKey("background_image_uri")
        val BACKGROUND_BLUR = booleanPreferencesKey("background_blur")
        val CARD_GLASS = booleanPreferencesKey("card_glass")
        val ENABLED_APPS = stringSetPreferencesKey("enabled_apps")
        val RUNTIME_START = longPreferencesKey("runtime_start")
        // 仅锁屏可见开关
        val LOCK_SCREEN_ONLY = booleanPreferencesKey("lock_screen_only")
    }

    /**
     * Every one of these flows maps the same data stream, so each re-emits whenever any preference
     * changes, not only its own key.
     */
    val serverUrl: Flow<String> = context.dataStore.data.map { it[Keys.SERVER_URL] ?: "" }
    val token: Flow<String> = context.dataStore.data.map { it[Keys.TOKEN] ?: "" }
    /**
     * Unset keys fall back to true for autoStart, keepAlive, backgroundBlur and cardGlass, and to
     * false, empty or 0 for the rest.
     */
    val autoStart: Flow<Boolean> = context.dataStore.data.map { it[Keys.AUTO_START] ?: true }
    val appEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.APP_ENABLED] ?: false }
    val autoReconnect: Flow<Boolean> = context.dataStore.data.map { it[Keys.AUTO_RECONNECT] ?: false }
    val keepAlive: Flow<Boolean> = context.dataStore.data.map { it[Keys.KEEP_ALIVE] ?: true }

    val backgroundImageUri: Flow<String> = context.dataStore.data.map { it[Keys.BACKGROUND_IMAGE_URI] ?: "" }
    val backgroundBlur: Flow<Boolean> = context.dataStore.data.map { it[Keys.BACKGROUND_BLUR] ?: true }
    val cardGlass: Flow<Boolean> = context.dataStore.data.map { it[Keys.CARD_GLASS] ?: true }

    val enabledApps: Flow<Set<String>> = context.dataStore.data.map { it[Keys.ENABLED_APPS] ?: emptySet() }

    /**
     * Reads as 0L until setRuntimeStart has been called.
     */
    val runtimeStart: Flow<Long> = context.dataStore.data.map { it[Keys.RUNTIME_START] ?: 0L }

    // 是否仅在锁屏界面控制显示
    val lockScreenOnly: Flow<Boolean> = context.dataStore.data.map { it[Keys.LOCK_SCREEN_ONLY] ?: false }

    /**
     * Suspends until the edit transaction that writes the value has finished.
     */
    suspend fun setServerUrl(url: String) {
        context.dataStore.edit { it[Keys.SERVER_URL] = url }
    }

    suspend fun setToken(token: String) {
        context.dataStore.edit { it[Keys.TOKEN] = token }
    }

    suspend fun setAutoStart(enabled: Boolean) {
        context.dataStore.edit { it[Keys.AUTO_START] = enabled }
    }

    suspend fun setAppEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.APP_ENABLED] = enabled }
    }

    suspend fun setAutoReconnect(enabled: Boolean) {
        context.dataStore.edit { it[Keys.AUTO_RECONNECT] = enabled }
    }

    suspend fun setKeepAlive(enabled: Boolean) {
        context.dataStore.edit { it[Keys.KEEP_ALIVE] = enabled }
    }

    suspend fun setBackgroundImageUri(uri: String) {
        context.dataStore.edit { it[Keys.BACKGROUND_IMAGE_URI] = uri }
    }

    suspend fun setBackgroundBlur(enabled: Boolean) {
        context.dataStore.edit { it[Keys.BACKGROUND_BLUR] = enabled }
    }

    suspend fun setCardGlass(enabled: Boolean) {
        context.dataStore.edit { it[Keys.CARD_GLASS] = enabled }
    }

    // 写入仅锁屏显示开关
    suspend fun setLockScreenOnly(enabled: Boolean) {
        context.dataStore.edit { it[Keys.LOCK_SCREEN_ONLY] = enabled }
    }

    suspend fun setRuntimeStart(time: Long) {
        context.dataStore.edit { it[Keys.RUNTIME_START] = time }
    }

    /**
     * Unlike the single-argument setAppEnabled, which writes the APP_ENABLED flag, this overload
     * edits the ENABLED_APPS package set.
     */
    suspend fun setAppEnabled(packageName: String, enabled: Boolean) {
        context.dataStore.edit { prefs ->
            val currentSet = prefs[Keys.ENABLED_APPS]?.toMutableSet() ?: mutableSetOf()
            // Adding a package already present or removing one that is absent leaves the set
            // unchanged.
            if (enabled) {
                currentSet.add(packageName)
            } else {
                currentSet.remove(packageName)
            }
            // The whole set is written back in one edit, so starting from {a}, enabling b stores
            // {a, b}, and a concurrent disable of a applied in its own edit ends at {b}.
            prefs[Keys.ENABLED_APPS] = currentSet
        }
    }
}
