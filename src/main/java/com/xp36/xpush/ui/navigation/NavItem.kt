/*
 * Defines the fixed set of navigation destinations, each pairing a display title with a filled
 * icon for the selected state and an outlined icon otherwise; being sealed, a when over NavItem
 * can cover all four objects without an else branch.
 */
package com.xp36.xpush.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Apps as OutlinedApps
import androidx.compose.material.icons.outlined.Home as OutlinedHome
import androidx.compose.material.icons.outlined.Inbox as OutlinedInbox
import androidx.compose.material.icons.outlined.Settings as OutlinedSettings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class NavItem(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * Outlined icons go through the aliased imports because their simple names clash with the
     * filled ones.
     */
    data object Dashboard : NavItem("首页", Icons.Filled.Home, Icons.Outlined.OutlinedHome)
    data object AppList : NavItem("应用", Icons.Filled.Apps, Icons.Outlined.OutlinedApps)
    data object Logs : NavItem("日志", Icons.Filled.Inbox, Icons.Outlined.OutlinedInbox)
    data object Settings : NavItem("设置", Icons.Filled.Settings, Icons.Outlined.OutlinedSettings)
}
