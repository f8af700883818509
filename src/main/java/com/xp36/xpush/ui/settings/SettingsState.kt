/*
 * Holds one immutable snapshot of the settings screen's values, with every field defaulted so an
 * empty constructor call is valid.
 */
package com.xp36.xpush.ui.settings

/**
 * Defaults start with the app enabled and the token hidden.
 */
data class SettingsState(
    val serverUrl: String = "",
    val token: String = "",
    val tokenVisible: Boolean = false,
    val autoStart: Boolean = false,
    val appEnabled: Boolean = true,
    val autoReconnect: Boolean = true,
    val keepAlive: Boolean = true,
    val lockScreenOnly: Boolean = false,
    val notificationPermissionGranted: Boolean = false,
    val backgroundImageUri: String = "",
    val backgroundBlur: Boolean = false,
    val cardGlass: Boolean = false
)
