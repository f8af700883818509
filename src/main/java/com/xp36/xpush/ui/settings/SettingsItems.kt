/*
 * Shared building blocks for settings rows. Each public item delegates to one private SettingsRow,
 * which lays out an optional leading icon, a title with an optional subtitle, and a trailing slot.
 * The items differ only in the modifier they pass for interaction (toggle, click or none) and in
 * the trailing part, a switch or a chevron.
 */
package com.xp36.xpush.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.xp36.xpush.ui.theme.Divider
import com.xp36.xpush.ui.theme.PrimaryPink
import com.xp36.xpush.ui.theme.SwitchOff
import com.xp36.xpush.ui.theme.TextPrimary
import com.xp36.xpush.ui.theme.TextSecondary

@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 4.dp),
        color = TextPrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * A hairline divider inset 20 dp, matching the rows' horizontal padding.
 */
@Composable
fun SettingsDivider() {
    HorizontalDivider(modifier = Modifier.padding(horizontal = 20.dp), thickness = 0.5.dp, color = Divider)
}

/** The whole row toggles, so its title, subtitle and state form one switch. */
@Composable
fun SettingsSwitchItem(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    SettingsRow(title, subtitle, Modifier.toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange)) {
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedTrackColor = PrimaryPink,
                uncheckedTrackColor = SwitchOff,
                uncheckedBorderColor = SwitchOff,
                uncheckedThumbColor = Color.White,
            ),
        )
    }
}

@Composable
fun SettingsStatusItem(title: String, subtitle: String, onClick: () -> Unit) {
    // Same as the action item below, without a leading icon.
    SettingsRow(title, subtitle, Modifier.clickable(onClick = onClick)) { Chevron() }
}

@Composable
fun SettingsActionItem(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    SettingsRow(title, subtitle, Modifier.clickable(onClick = onClick), icon) { Chevron() }
}

@Composable
fun SettingsLinkItem(title: String) {
    // An empty Modifier means this row adds no tap handling; it shows a title and a chevron only.
    SettingsRow(title, null, Modifier) { Chevron() }
}

@Composable
private fun Chevron() {
    Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = TextSecondary)
}

/**
 * The caller's modifier comes after fillMaxWidth and before padding, so its click or toggle area
 * covers the whole row, padding included.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String?,
    modifier: Modifier,
    icon: ImageVector? = null,
    trailing: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A leading icon, when given, sits 12 dp ahead of the text.
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = PrimaryPink)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) lets the text take the leftover width, which pushes the trailing part to the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 15.sp)
            // A null subtitle drops the second line instead of showing an empty one.
            if (subtitle != null) Text(subtitle, color = TextSecondary, fontSize = 12.sp)
        }
        trailing()
    }
}
