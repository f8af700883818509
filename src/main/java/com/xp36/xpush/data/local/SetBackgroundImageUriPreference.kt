/*
 * Stores the background image URI as a plain string, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setBackgroundImageUriPreference(uri: String) {
    set(PreferencesManager.Keys.BACKGROUND_IMAGE_URI, uri)
}
