/*
 * Builds the log screen state by combining the rows from getRecentLogs(500) with the time filter,
 * package filter, keyword and display limit, and recomputes it whenever any of them changes.
 * Filtering runs in memory in a fixed order: time window, then package, then keyword, and finally
 * the limit cuts the list to one page. The setters only write the shared flows. Changing the time
 * or package filter resets the page to 50, while a keyword change keeps the current limit. The
 * combined flow stays active for five seconds after its last collector leaves.
 */
package com.xp36.xpush.ui.logs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xp36.xpush.data.local.db.AppDatabase
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 日志ViewModel，支持分页加载
 */
class LogsViewModel(context: Context) : ViewModel() {
  private val dao = AppDatabase.getInstance(context).forwardLogDao()

  // 最大加载限制
  private val maxDbLimit = 500

  private val _filter = MutableStateFlow(LogFilter.ALL)
  private val _searchKeyword = MutableStateFlow("")
  private val _packageFilter = MutableStateFlow<String?>(null)
  /**
   * Grows in steps of 50 through loadMore and never exceeds maxDbLimit.
   */
  private val _displayLimit = MutableStateFlow(50) // 初始显示50条

  /**
   * uniquePackages comes from the unfiltered rows, so the package picker still lists every app
   * even when the active filters hide some of them.
   */
  val state: StateFlow<LogsState> =
      combine(
              dao.getRecentLogs(maxDbLimit), // 使用限制查询
              _filter,
              _searchKeyword,
              _packageFilter,
              _displayLimit
          ) { logs, filter, keyword, packageFilter, displayLimit ->
            val packages = logs.map { it.packageName }.distinct()

            // 1. 时间过滤
            var filteredLogs =
                when (filter) {
                  LogFilter.ALL -> logs
                  LogFilter.TODAY -> {
                    // Midnight today in the device time zone; for example, at 15:30 this gives
                    // today 00:00:00.000.
                    val startOfDay =
                        Calendar.getInstance()
                            .apply {
                              set(Calendar.HOUR_OF_DAY, 0)
                              set(Calendar.MINUTE, 0)
                              set(Calendar.SECOND, 0)
                              set(Calendar.MILLISECOND, 0)
                            }
                            .timeInMillis
                    logs.filter { it.timestamp >= startOfDay }
                  }
                  LogFilter.WEEK -> {
                    // On a Wednesday at 15:30 this gives Monday 00:00 of the same week, two days
                    // earlier.
                    val startOfWeek =
                        Calendar.getInstance()
                            .apply {
                              // 周从周一开始，避免周日时得到下周一
                              firstDayOfWeek = Calendar.MONDAY
                              set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                              set(Calendar.HOUR_OF_DAY, 0)
                              set(Calendar.MINUTE, 0)
                              set(Calendar.SECOND, 0)
                              set(Calendar.MILLISECOND, 0)
                            }
                            .timeInMillis
                    logs.filter { it.timestamp >= startOfWeek }
                  }
                }

            // 2. 应用过滤
            if (packageFilter != null) {
              filteredLogs = filteredLogs.filter { it.packageName == packageFilter }
            }

            // 3. 关键词搜索
            if (keyword.isNotBlank()) {
              filteredLogs =
                  filteredLogs.filter {
                    // Matches case-insensitively on either field; a blank keyword skips this step
                    // entirely.
                    it.chatTarget.contains(keyword, ignoreCase = true) ||
                        it.messageSummary.contains(keyword, ignoreCase = true)
                  }
            }

            // Counted before the page cut, so with 120 matches and a limit of 100, hasMore is
            // true.
            val totalFiltered = filteredLogs.size
            val displayedLogs = filteredLogs.take(displayLimit)

            LogsState(
                logs = displayedLogs,
                filter = filter,
                searchKeyword = keyword,
                packageFilter = packageFilter,
                uniquePackages = packages,
                totalCount = totalFiltered,
                displayedCount = displayedLogs.size,
                hasMore = displayLimit < totalFiltered
            )
          }
          .stateIn(
              scope = viewModelScope,
              started = SharingStarted.WhileSubscribed(5000),
              initialValue = LogsState()
          )

  /** 更新筛选条件 */
  fun setFilter(filter: LogFilter) {
    _filter.value = filter
    // Starts the new filter on its first page instead of keeping a long earlier list.
    _displayLimit.value = 50 // 重置显示数量
  }

  /** 更新搜索关键词 */
  fun setSearchKeyword(keyword: String) {
    _searchKeyword.value = keyword
  }

  /** 更新应用过滤 */
  fun setPackageFilter(packageName: String?) {
    _packageFilter.value = packageName
    _displayLimit.value = 50 // 重置显示数量
  }

  /** 加载更多 */
  fun loadMore() {
    // For example, 480 becomes 500 rather than 530, since no more than 500 rows are loaded.
    _displayLimit.value = (_displayLimit.value + 50).coerceAtMost(maxDbLimit)
  }

  /** 清空日志 */
  fun clearLogs() {
    viewModelScope.launch {
      dao.clearAll()
      // Runs only after clearAll has returned, inside the same coroutine.
      _displayLimit.value = 50
    }
  }
}
