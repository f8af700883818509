package com.xp36.xpush.ui.theme

import androidx.compose.material3.Typography

/**
 * Material3's default text styles.
 */
val XPushTypography = Typography()
