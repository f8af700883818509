/*
 * Stores the card glass flag in the given mutable preferences, replacing any earlier value.
 */
package com.xp36.xpush.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setCardGlassPreference(enabled: Boolean) {
    set(PreferencesManager.Keys.CARD_GLASS, enabled)
}
