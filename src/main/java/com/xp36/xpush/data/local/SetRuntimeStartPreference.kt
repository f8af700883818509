/*
 * Stores the given runtime start time as a Long, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setRuntimeStartPreference(time: Long) {
    set(PreferencesManager.Keys.RUNTIME_START, time)
}
