/*
 * Picks the eye icon from state.value.tokenVisible: an open eye when the token is shown, a
 * crossed-out eye when it is masked.
 */
package com.xp36.xpush.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.xp36.xpush.ui.theme.TextSecondary

@Composable
internal fun TokenVisibilityIcon(state: State<SettingsState>) {
    // The content description names the action a tap performs, so it reads "隐藏" (hide) while the
    // token is visible.
    Icon(
        imageVector = if (state.value.tokenVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
        contentDescription = if (state.value.tokenVisible) "隐藏" else "显示",
        tint = TextSecondary
    )
}
