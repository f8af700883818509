/*
 * Turns each preferences emission into the stored server URL, or an empty string when unset.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Flow<Preferences>.localServerUrl: Flow<String>
    get() = map { preferences ->
        preferences[PreferencesManager.SERVER_URL] ?: ""
    }
