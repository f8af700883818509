/*
 * Stores the token string as given, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setTokenPreference(token: String) {
    set(PreferencesManager.Keys.TOKEN, token)
}
