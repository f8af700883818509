/*
 * Defines the app's fixed palette as ARGB hex colours: a light set plus a few dark variants.
 */
package com.xp36.xpush.ui.theme

import androidx.compose.ui.graphics.Color

val Background = Color(0xFFF8F8FA)
/**
 * The alpha byte 0xBF makes this about 75% opaque white, so a background image shows through
 * cards.
 */
val CardBackground = Color(0xBFFFFFFF)

val PrimaryPink = Color(0xFFFF5C93)
val SoftPink = Color(0xFFFFE4EC)
val TextTitle = Color(0xFFF9D8E2)
val TextPrimary = Color(0xFF1A1A1A)
val TextSecondary = Color(0xFF8B8B95)
val Divider = Color(0xFFEFEFF4)
val Success = Color(0xFF4CD964)
val Danger = Color(0xFFFF3B30)
val NavBarBackground = Color(0xE6FFFFFF)
val SwitchOff = Color(0xFFE0E0E0)

val DarkBackground = Color(0xFF1A1A1E)
val DarkCard = Color(0xFF2C2C32)
val DarkTextPrimary = Color(0xFFF0F0F0)
val DarkDivider = Color(0xFF3A3A40)
