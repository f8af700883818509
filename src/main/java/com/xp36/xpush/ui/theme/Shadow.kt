/*
 * Builds reusable card modifiers: cardShadow draws a pink-tinted elevation shadow, and cardSurface
 * puts that shadow, a clip and a fill into one chain.
 */
package com.xp36.xpush.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

fun Modifier.cardShadow(shape: Shape = CardShape): Modifier {
    return this.shadow(
        elevation = 8.dp,
        shape = shape,
        ambientColor = PrimaryPink.copy(alpha = 0.08f),
        spotColor = PrimaryPink.copy(alpha = 0.12f)
    )
}

fun Modifier.cardSurface(shape: Shape = CardShape, glass: Boolean = false): Modifier {
    // Glass mode swaps the fill for 35% white and adds a thin 70% white border.
    val bg = if (glass) {
        // The shadow comes before the clip so it is drawn outside the shape instead of being
        // clipped away.
        Modifier.cardShadow(shape)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.35f))
            .border(0.5.dp, Color.White.copy(alpha = 0.7f), shape)
    } else {
        Modifier.cardShadow(shape).clip(shape).background(CardBackground)
    }
    return this.then(bg)
}
