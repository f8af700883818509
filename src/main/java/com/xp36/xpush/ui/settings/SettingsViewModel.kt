/*
 * Keeps the settings screen's state as one immutable SettingsState in a StateFlow, filled once
 * from PreferencesManager when the view model is built. Each setter replaces the state at once,
 * then writes the same value through PreferencesManager in a coroutine on viewModelScope. Token
 * visibility lives only in this state and is never written. Logout clears the stored token first
 * and the shown token after.
 */
package com.xp36.xpush.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xp36.xpush.data.local.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val prefsManager: PreferencesManager
) : ViewModel() {

    /**
     * Written only inside this class; state exposes it read-only through asStateFlow.
     */
    private val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()

    init {
        // Until the reads resume, the state holds SettingsState's defaults, and setters called in
        // that window act on those defaults.
        loadSettings()
    }

    /**
     * Reads one snapshot of each preference with first() rather than collecting, so later changes
     * made outside this view model never reach the state. tokenVisible is not loaded.
     */
    private fun loadSettings() {
        viewModelScope.launch {
            // Taken before the first suspending read, this is the baseline the merge below uses to
            // detect user edits.
            val before = _state.value
            val stored = before.copy(
                serverUrl = prefsManager.serverUrl.first(),
                token = prefsManager.token.first(),
                autoStart = prefsManager.autoStart.first(),
                appEnabled = prefsManager.appEnabled.first(),
                autoReconnect = prefsManager.autoReconnect.first(),
                keepAlive = prefsManager.keepAlive.first(),
                lockScreenOnly = prefsManager.lockScreenOnly.first(),
                backgroundImageUri = prefsManager.backgroundImageUri.first(),
                backgroundBlur = prefsManager.backgroundBlur.first(),
                cardGlass = prefsManager.cardGlass.first()
            )
            // A field the user changed while the reads were suspended keeps the user's value.
            _state.update { now ->
                fun <T> pick(field: SettingsState.() -> T) = if (now.field() != before.field()) now.field() else stored.field()
                // If before.serverUrl is A and updateServerUrl("B") runs during the reads, now
                // holds B, which differs from A, so B is kept. A field changed and then set back
                // to A compares equal and takes the stored value.
                now.copy(
                    serverUrl = pick { serverUrl }, token = pick { token }, autoStart = pick { autoStart },
                    appEnabled = pick { appEnabled }, autoReconnect = pick { autoReconnect }, keepAlive = pick { keepAlive },
                    lockScreenOnly = pick { lockScreenOnly }, backgroundImageUri = pick { backgroundImageUri },
                    backgroundBlur = pick { backgroundBlur }, cardGlass = pick { cardGlass }
                )
            }
        }
    }

    fun setBackgroundImageUri(uri: String) {
        // Every setter below keeps this order: the state changes synchronously, then the write is
        // launched and not awaited.
        _state.value = _state.value.copy(backgroundImageUri = uri)
        viewModelScope.launch { prefsManager.setBackgroundImageUri(uri) }
    }

    fun setBackgroundBlur(enabled: Boolean) {
        _state.value = _state.value.copy(backgroundBlur = enabled)
        viewModelScope.launch { prefsManager.setBackgroundBlur(enabled) }
    }

    fun updateServerUrl(url: String) {
        _state.value = _state.value.copy(serverUrl = url)
        viewModelScope.launch { prefsManager.setServerUrl(url) }
    }

    fun updateToken(token: String) {
        _state.value = _state.value.copy(token = token)
        viewModelScope.launch { prefsManager.setToken(token) }
    }

    fun toggleTokenVisibility() {
        // Flips only the in-memory flag, so a new view model starts from SettingsState's default.
        _state.value = _state.value.copy(tokenVisible = !_state.value.tokenVisible)
    }

    fun setAutoStart(enabled: Boolean) {
        _state.value = _state.value.copy(autoStart = enabled)
        viewModelScope.launch { prefsManager.setAutoStart(enabled) }
    }

    fun setAppEnabled(enabled: Boolean) {
        _state.value = _state.value.copy(appEnabled = enabled)
        viewModelScope.launch { prefsManager.setAppEnabled(enabled) }
    }

    fun setAutoReconnect(enabled: Boolean) {
        _state.value = _state.value.copy(autoReconnect = enabled)
        viewModelScope.launch { prefsManager.setAutoReconnect(enabled) }
    }

    fun setKeepAlive(enabled: Boolean) {
        _state.value = _state.value.copy(keepAlive = enabled)
        viewModelScope.launch { prefsManager.setKeepAlive(enabled) }
    }

    fun setLockScreenOnly(enabled: Boolean) {
        _state.value = _state.value.copy(lockScreenOnly = enabled)
        viewModelScope.launch { prefsManager.setLockScreenOnly(enabled) }
    }

    fun setCardGlass(enabled: Boolean) {
        _state.value = _state.value.copy(cardGlass = enabled)
        viewModelScope.launch { prefsManager.setCardGlass(enabled) }
    }

    fun logout() {
        viewModelScope.launch {
            // Unlike the setters, the state is cleared only after setToken returns, so the screen
            // shows the old token until the stored one is empty.
            prefsManager.setToken("")
            _state.value = _state.value.copy(token = "")
        }
    }
}
