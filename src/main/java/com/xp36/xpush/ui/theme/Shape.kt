/*
 * Shared corner radii for cards, inputs, buttons and the nav bar.
 */
package com.xp36.xpush.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val CardShape = RoundedCornerShape(28.dp)
val SmallCardShape = RoundedCornerShape(22.dp)
val InputShape = RoundedCornerShape(18.dp)
val ButtonShape = RoundedCornerShape(20.dp)
val NavBarShape = RoundedCornerShape(32.dp)
/**
 * An Int argument is a percentage, so 50 rounds the short sides fully into a pill.
 */
val CapsuleShape = RoundedCornerShape(50)
