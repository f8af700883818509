/*
 * Draws the floating bottom tab bar, with one tab per navItems entry. The tab at selectedIndex is
 * tinted pink and shows its selected icon. Taps only report the tab's index through onTabSelected.
 * The caller owns the selection and must pass the new index back for the highlight to move.
 */
package com.xp36.xpush.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.xp36.xpush.ui.theme.CapsuleShape
import com.xp36.xpush.ui.theme.NavBarBackground
import com.xp36.xpush.ui.theme.NavBarShape
import com.xp36.xpush.ui.theme.PrimaryPink
import com.xp36.xpush.ui.theme.TextSecondary
import com.xp36.xpush.ui.theme.cardShadow

@Composable
fun BottomNavBar(selectedIndex: Int, onTabSelected: (Int) -> Unit, modifier: Modifier = Modifier) {
    // The shadow comes before clip so it can draw outside the rounded shape. The last padding
    // follows the background, so that space is painted too.
    Row(
        modifier = modifier
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .fillMaxWidth()
            .cardShadow(NavBarShape)
            .clip(NavBarShape)
            .background(NavBarBackground)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceAround,
    ) {
        // A tab's position in navItems is the index onTabSelected receives, so that list's order
        // fixes the indices.
        navItems.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            val color = if (selected) PrimaryPink else TextSecondary
            Column(
                modifier = Modifier
                    .clip(CapsuleShape)
                    .selectable(selected = selected, role = Role.Tab, onClick = { onTabSelected(index) })
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // No content description, because the title below already names the tab.
                Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = null, tint = color)
                Text(item.title, color = color, fontSize = 12.sp)
            }
        }
    }
}
