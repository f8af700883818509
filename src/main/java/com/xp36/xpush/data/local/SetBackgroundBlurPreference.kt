/*
 * Stores the background blur flag in the given mutable preferences, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setBackgroundBlurPreference(enabled: Boolean) {
    set(PreferencesManager.Keys.BACKGROUND_BLUR, enabled)
}
