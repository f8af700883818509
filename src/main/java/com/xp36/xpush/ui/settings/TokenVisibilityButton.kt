/*
 * Provides the token field's trailing button, which calls toggleTokenVisibility on each tap and
 * shows the matching eye icon.
 */
package com.xp36.xpush.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun TokenVisibilityButton(model: SettingsViewModel, state: State<SettingsState>) {
    IconButton(onClick = { model.toggleTokenVisibility() }) {
        TokenVisibilityIcon(state = state)
    }
}
