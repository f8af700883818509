/*
 * Entry activity: on creation it calls the superclass first, then sets its whole Compose content
 * to XPushNavHost.
 */
package com.xp36.xpush

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.xp36.xpush.ui.navigation.XPushNavHost

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { XPushNavHost() }
    }
}
