/*
 * Maps each preferences emission to the stored enabled-app names, or an empty set when unset.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Flow<Preferences>.localEnabledApps: Flow<Set<String>>
    get() = map { preferences ->
        preferences[PreferencesManager.ENABLED_APPS] ?: emptySet()
    }
