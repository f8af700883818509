/*
 * Stores the lock-screen-only flag in the given mutable preferences, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setLockScreenOnlyPreference(enabled: Boolean) {
    set(PreferencesManager.Keys.LOCK_SCREEN_ONLY, enabled)
}
