/*
 * Builds the app's root screen. It draws either a user-chosen background image under a dark
 * gradient or a plain theme colour, then fades between four tab screens chosen by an integer
 * index, with a bottom bar on top that sets that index. Background image, blur and glass settings
 * are read from preference flows as Compose state, so changing any of them recomposes the tree.
 * One preferences manager and one repository are kept for the composition and passed to the tab
 * screens.
 */
package com.xp36.xpush.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.xp36.xpush.data.local.PreferencesManager
import com.xp36.xpush.data.repository.AppRepository
import com.xp36.xpush.ui.applist.AppListScreen
import com.xp36.xpush.ui.dashboard.DashboardScreen
import com.xp36.xpush.ui.logs.LogsScreen
import com.xp36.xpush.ui.settings.SettingsScreen
import com.xp36.xpush.ui.theme.XPushTheme
import com.xp36.xpush.ui.theme.Background

/**
 * Order matches the indices 0 to 3 handled in the when block below (Dashboard, AppList, Logs,
 * Settings); changing one order without the other would show the wrong screen for a tab.
 */
val navItems = listOf(
    NavItem.Dashboard,
    NavItem.AppList,
    NavItem.Logs,
    NavItem.Settings
)

@Composable
fun XPushNavHost() {
    val context = LocalContext.current
    // remember keeps one PreferencesManager across recompositions instead of building a new one on
    // each pass; with no keys it is not rebuilt if the context changes.
    val prefs = remember { PreferencesManager(context) }
    val repository = remember { AppRepository() }

    // Until each flow first emits, these initial values apply: an empty URI shows the plain
    // background, and blur and glass start off.
    val bgUri by prefs.backgroundImageUri.collectAsState(initial = "")
    val bgBlur by prefs.backgroundBlur.collectAsState(initial = false)
    val cardGlass by prefs.cardGlass.collectAsState(initial = false)

    // Held with plain remember, so the selected tab lasts only as long as this composition.
    var currentIndex by remember { mutableIntStateOf(0) }

    XPushTheme {
        Box(modifier = Modifier.fillMaxSize()) {
            // Background layer
            if (bgUri.isNotEmpty()) {
                // The URI string is parsed and cropped to fill the screen; when blur is off,
                // then(Modifier) adds nothing. A light-to-darker black gradient is laid over it.
                AsyncImage(
                    model = Uri.parse(bgUri),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .then(if (bgBlur) Modifier.blur(25.dp) else Modifier),
                    contentScale = ContentScale.Crop
                )
                // Gradient overlay
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Black.copy(alpha = 0.03f),
                                    Color.Black.copy(alpha = 0.08f),
                                    Color.Black.copy(alpha = 0.15f)
                                )
                            )
                        )
                )
            } else {
                // Shown whenever no background URI is set, including the first frame before the
                // preference loads.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Background)
                )
            }

            // Each change to currentIndex cross-fades the old screen out and the new one in.
            // Content is inset for the system bars but not for the bottom bar, which overlaps it.
            AnimatedContent(
                targetState = currentIndex,
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(bottom = 0.dp),
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                }
            ) { index ->
                when (index) {
                    // Any index outside 0 to 3 matches no branch and leaves the area empty.
                    0 -> DashboardScreen(
                        prefsManager = prefs,
                        repository = repository,
                        cardGlass = cardGlass
                    )
                    1 -> AppListScreen(
                        prefs = prefs,
                        cardGlass = cardGlass
                    )
                    2 -> LogsScreen(
                        cardGlass = cardGlass
                    )
                    3 -> SettingsScreen(
                        prefs = prefs,
                        cardGlass = cardGlass
                    )
                }
            }

            // Declared last in the Box so it draws above the screens; selecting a tab writes
            // currentIndex, which starts the fade.
            BottomNavBar(
                selectedIndex = currentIndex,
                onTabSelected = { currentIndex = it },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
            )
        }
    }
}
