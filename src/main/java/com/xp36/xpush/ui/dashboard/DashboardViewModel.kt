/*
 * Keeps the dashboard state flow current from two sources: the stored runtime start value, which
 * is observed continuously, and user info that refresh fetches from the server. On creation it
 * starts the observer, runs one refresh, then repeats refresh every 30 seconds for as long as
 * viewModelScope lives. Every update copies the current state, so each source changes only its own
 * fields and leaves the others intact.
 */
package com.xp36.xpush.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xp36.xpush.data.local.PreferencesManager
import com.xp36.xpush.data.repository.AppRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val prefsManager: PreferencesManager,
    private val repository: AppRepository
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A value of 0 counts as stopped, and any positive value counts as running.
            prefsManager.runtimeStart
                .collect { runtimeStart ->
                    _state.value = _state.value.copy(
                        runtimeStart = runtimeStart,
                        isServiceRunning = runtimeStart > 0
                    )
                }
        }
        refresh()
        startAutoRefresh()
    }

    /**
     * 每30秒自动刷新用户信息
     */
    private fun startAutoRefresh() {
        viewModelScope.launch {
            while (true) {
                // The first automatic refresh comes 30 seconds after the one that init already
                // ran.
                delay(30000)
                refresh()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Clears any earlier error before the request, so a stale message isn't shown while
            // loading.
            _state.value = _state.value.copy(isLoading = true, apiError = null)
            try {
                val serverUrl = prefsManager.serverUrl.first()
                val token = prefsManager.token.first()

                // Without both settings no request is made; the state ends not loading and shows a
                // setup hint.
                if (serverUrl.isBlank() || token.isBlank()) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        apiError = "请先在设置中配置服务器地址和Token"
                    )
                    return@launch
                }

                val result = repository.fetchUserInfo(serverUrl, token)
                // A failed Result and a thrown exception both end loading and set apiError,
                // falling back to a fixed message when the error has none.
                result.fold(
                    onSuccess = { userInfo ->
                        _state.value = _state.value.copy(
                            uid = userInfo.uid,
                            vipExpireTime = userInfo.vipExpireTime ?: "",
                            todayMessages = userInfo.todayMessages,
                            totalMessages = userInfo.totalMessages,
                            isLoading = false,
                            apiError = null
                        )
                    },
                    onFailure = { error ->
                        _state.value = _state.value.copy(
                            isLoading = false,
                            apiError = error.message ?: "连接失败"
                        )
                    }
                )
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    apiError = e.message ?: "未知错误"
                )
            }
        }
    }
}
