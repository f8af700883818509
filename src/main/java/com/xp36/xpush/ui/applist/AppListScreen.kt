/*
 * Lists every launcher app, each with a switch showing whether its package is in the enabled set.
 * The installed apps are queried once off the main thread into composition state. The enabled set
 * is collected as a flow, so the switches follow stored changes. A toggle launches a coroutine
 * that writes through PreferencesManager.
 */
package com.xp36.xpush.ui.applist

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.xp36.xpush.data.local.PreferencesManager
import com.xp36.xpush.ui.settings.SettingsSwitchItem
import com.xp36.xpush.ui.theme.SmallCardShape
import com.xp36.xpush.ui.theme.cardSurface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private data class InstalledApp(val label: String, val packageName: String)

/** The launcher apps by label, each with a switch for its package in the enabled set. */
@Composable
fun AppListScreen(prefs: PreferencesManager, cardGlass: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * Starts empty until the DataStore emits, so every switch shows off on the first frame.
     */
    val enabledApps by prefs.enabledApps.collectAsState(initial = emptySet())
    /**
     * produceState begins with an empty list and runs this query once for the composition, so no
     * rows show until the package manager answers.
     */
    val apps by produceState(initialValue = emptyList<InstalledApp>()) {
        value = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            // Several launcher activities can share one package. distinctBy keeps the first, so
            // each package gets a single row and the LazyColumn keys stay unique. Lowercasing the
            // labels keeps case from splitting the sort order.
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { InstalledApp(it.loadLabel(pm).toString(), it.activityInfo.packageName) }
                .distinctBy { it.packageName }
                .sortedBy { it.label.lowercase() }
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(top = 20.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keyed by package name, so a row keeps its identity when the list is re-sorted.
        items(apps, key = { it.packageName }) { app ->
            Box(modifier = Modifier.fillMaxWidth().cardSurface(SmallCardShape, cardGlass)) {
                // The package name is the row's subtitle, and the tests locate a switch by that
                // text.
                SettingsSwitchItem(app.label, app.packageName, app.packageName in enabledApps) { checked ->
                    scope.launch { prefs.setAppEnabled(app.packageName, checked) }
                }
            }
        }
    }
}
