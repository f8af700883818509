/*
 * Snapshot of the log screen: the visible page of entries, the active filters, and counts that
 * show whether more rows remain.
 */
package com.xp36.xpush.ui.logs

import com.xp36.xpush.data.local.db.ForwardLogEntity

data class LogsState(
    val logs: List<ForwardLogEntity> = emptyList(),
    val filter: LogFilter = LogFilter.ALL,
    val searchKeyword: String = "",
    val packageFilter: String? = null,
    val uniquePackages: List<String> = emptyList(),
    val totalCount: Int = 0,
    val displayedCount: Int = 0,
    val hasMore: Boolean = false,
)
