/*
 * Settings tab. It builds a SettingsViewModel around the given PreferencesManager and passes its
 * state and the model to four list items built by helpers. One of those helpers also receives an
 * image-content launcher, and another receives only cardGlass.
 */
package com.xp36.xpush.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.xp36.xpush.data.local.PreferencesManager

@Composable
fun SettingsScreen(prefs: PreferencesManager, cardGlass: Boolean) {
    // The factory runs only when no SettingsViewModel is stored for this owner, so a different
    // prefs passed later is not seen by an existing model.
    val model: SettingsViewModel = viewModel { SettingsViewModel(prefs) }
    // The State object itself is passed on, not its value, so each item reads it when it composes.
    val state = model.state.collectAsState()
    val context = LocalContext.current
    // GetContent returns null when the user backs out; only a chosen content URI is stored, as a
    // string.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.setBackgroundImageUri(uri.toString())
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { SettingsFormItem(cardGlass, state, model) }
        item { SettingsScreenContent(cardGlass, state, model, context)(this) }
        item { with(SettingsBackgroundItem(cardGlass, state, model, imagePicker)) { Content() } }
        item { SettingsScreenItemLambda(cardGlass)(this) }
    }
}
