/*
 * Stores the server URL string as given, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setServerUrlPreference(url: String) {
    set(PreferencesManager.Keys.SERVER_URL, url)
}
