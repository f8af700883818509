/*
 * Immutable dashboard snapshot; defaults mean no user data loaded, service stopped, not loading
 * and no error.
 */
package com.xp36.xpush.ui.dashboard

data class DashboardState(
    val uid: Long = 0L,
    val vipExpireTime: String = "",
    val todayMessages: Int = 0,
    val totalMessages: Int = 0,
    val runtimeStart: Long = 0,
    val isServiceRunning: Boolean = false,
    val isLoading: Boolean = false,
    val apiError: String? = null
)
