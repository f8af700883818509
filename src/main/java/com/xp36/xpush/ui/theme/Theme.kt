/*
 * Wraps content in MaterialTheme with a fixed light colour scheme built from the palette, so
 * Material components pick up these colours.
 */
package com.xp36.xpush.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColorScheme = lightColorScheme(
    primary = PrimaryPink,
    onPrimary = CardBackground,
    secondary = SoftPink,
    background = Background,
    onBackground = TextPrimary,
    surface = CardBackground,
    onSurface = TextPrimary,
    error = Danger,
    outline = Divider
)

@Composable
fun XPushTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = XPushTypography,
        content = content
    )
}
