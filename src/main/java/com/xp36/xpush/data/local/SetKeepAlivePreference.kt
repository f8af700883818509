/*
 * Stores the keep-alive flag in the given mutable preferences, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setKeepAlivePreference(enabled: Boolean) {
    set(PreferencesManager.Keys.KEEP_ALIVE, enabled)
}
