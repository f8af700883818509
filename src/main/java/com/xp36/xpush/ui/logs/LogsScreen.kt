/*
 * Shows forward logs with a search box, a time filter (all, today, this week), a per-package
 * filter, counts, a clear button and paged loading. All of it reads one state object from a
 * LogsViewModel. Each control only calls a setter on the model, and the list redraws when the new
 * state is collected. Searching, filtering, counting and paging are done by the model, not by this
 * screen.
 */
package com.xp36.xpush.ui.logs

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.Divider
import com.xp36.xpush.ui.theme.InputShape
import com.xp36.xpush.ui.theme.PrimaryPink
import com.xp36.xpush.ui.theme.SoftPink
import com.xp36.xpush.ui.theme.TextPrimary
import com.xp36.xpush.ui.theme.TextSecondary
import com.xp36.xpush.ui.theme.cardSurface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun LogsScreen(cardGlass: Boolean) {
    val context = LocalContext.current
    // The factory runs only when no LogsViewModel is stored for this owner, so recompositions
    // reuse the same model. It gets the application context so the model does not hold the
    // activity.
    val model: LogsViewModel = viewModel { LogsViewModel(context.applicationContext) }
    // Every part below reads this one snapshot, so counts, chips and rows come from the same state
    // in a frame.
    val state by model.state.collectAsState()
    // Remembered so the formatter is built once. It renders year-month-day and 24-hour time to the
    // minute, in the default time zone and locale.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(top = 20.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The search text is held by the model, so the field shows whatever the model last stored.
        item {
            OutlinedTextField(
                value = state.searchKeyword,
                onValueChange = { model.setSearchKeyword(it) },
                modifier = Modifier.fillMaxWidth(),
                shape = InputShape,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PrimaryPink, unfocusedBorderColor = Divider),
                placeholder = { Text("搜索聊天对象或消息") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = TextSecondary) },
                singleLine = true,
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per LogFilter entry. The when has no else, so a new entry will not
                // compile until it is given a label.
                LogFilter.entries.forEach { filter ->
                    val label = when (filter) {
                        LogFilter.ALL -> "全部"
                        LogFilter.TODAY -> "今天"
                        LogFilter.WEEK -> "本周"
                    }
                    // Selection is derived from state, so the marked chip is the one equal to
                    // state.filter.
                    Chip(label, state.filter == filter) { model.setFilter(filter) }
                }
            }
        }
        // Scrolls sideways because there is one chip per package. A null packageFilter means no
        // package filter and marks the first chip.
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Chip("全部应用", state.packageFilter == null) { model.setPackageFilter(null) }
                state.uniquePackages.forEach { packageName ->
                    Chip(packageName, state.packageFilter == packageName) { model.setPackageFilter(packageName) }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The displayed count comes before the total, both taken from the model.
                Text(
                    "显示 ${state.displayedCount} / 共 ${state.totalCount} 条",
                    modifier = Modifier.weight(1f),
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
                // Clearing goes through the model; the list empties once the new state is
                // collected.
                TextButton(onClick = { model.clearLogs() }) { Text("清空", color = PrimaryPink) }
            }
        }
        // With no logs, the items call below adds nothing, so only this hint shows.
        if (state.logs.isEmpty()) {
            item {
                Text("暂无转发日志", modifier = Modifier.fillMaxWidth().padding(32.dp), color = TextSecondary, textAlign = TextAlign.Center)
            }
        }
        // Keyed by row id, so a row keeps its identity when newer logs push it down.
        items(state.logs, key = { it.id }) { log ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .cardSurface(CardShape, cardGlass)
                    .padding(16.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(log.chatTarget, modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The timestamp is read as epoch milliseconds.
                    Text(timeFormat.format(Date(log.timestamp)), color = TextSecondary, fontSize = 12.sp)
                }
                Text(log.messageSummary, color = TextPrimary, fontSize = 14.sp)
                Text(log.packageName, color = TextSecondary, fontSize = 12.sp)
            }
        }
        // Load more appears only while the model reports hasMore, and each tap asks the model for
        // the next page.
        if (state.hasMore) {
            item {
                TextButton(onClick = { model.loadMore() }, modifier = Modifier.fillMaxWidth()) { Text("加载更多", color = PrimaryPink) }
            }
        }
    }
}

/**
 * A FilterChip with the app's pink selected colours, shared by the time row and the package row.
 */
@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = SoftPink, selectedLabelColor = PrimaryPink),
    )
}
