/*
 * Shows the app's dashboard as a scrolling column of cards: user info, service status, a
 * notification-permission prompt and forwarding statistics. The view model supplies a state flow,
 * and each new emission recomposes the cards. The permission flag is kept apart from that state.
 * It is read from system secure settings when the screen first composes, and read again on each
 * resume through a lifecycle observer, which is removed when the effect is disposed. Runtime text
 * is computed from the wall clock at composition time, so it changes only when something else
 * triggers a recomposition.
 */
package com.xp36.xpush.ui.dashboard

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.xp36.xpush.data.local.PreferencesManager
import com.xp36.xpush.data.repository.AppRepository
import com.xp36.xpush.ui.theme.CardBackground
import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.cardSurface
import com.xp36.xpush.ui.theme.CapsuleShape
import com.xp36.xpush.ui.theme.PrimaryPink
import com.xp36.xpush.ui.theme.SoftPink
import com.xp36.xpush.ui.theme.Success
import com.xp36.xpush.ui.theme.TextPrimary
import com.xp36.xpush.ui.theme.TextSecondary

@Composable
fun DashboardScreen(
    prefsManager: PreferencesManager,
    repository: AppRepository,
    cardGlass: Boolean = false,
) {
    // A new factory is built on every recomposition, but viewModel() returns the instance already
    // stored for the current owner. The factory, with its prefsManager and repository, is only
    // used the first time the view model is created.
    val viewModel: DashboardViewModel = viewModel(factory = DashboardViewModelFactory(prefsManager, repository))
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Listen for notification listener permission changes:
    // when the user returns from system settings, re-check permission on resume
    var hasNotificationPermission by remember {
        // remember has no keys, so this check runs once when the screen enters composition. After
        // that, only the resume observer below changes the flag.
        mutableStateOf(
            checkNotificationEnabled(context)
        )
    }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Observe the lifecycle to refresh the permission state on resume
    DisposableEffect(lifecycleOwner) {
        // When an observer is added to a lifecycle that is already resumed, it is replayed the
        // events up to ON_RESUME. So the check also runs as soon as the observer is added, not
        // only after returning from settings.
        val observer = LifecycleEventObserver { _, ev ->
            if (ev == Lifecycle.Event.ON_RESUME) {
                hasNotificationPermission = checkNotificationEnabled(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the screen leaves stops an old observer
        // from writing to this composition's state.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // 1. 用户信息卡片
        item { UserInfoCard(state, cardGlass) }

        // 2. 运行状态卡片
        item { RunningStatusCard(state, cardGlass) }

        // 3. 通知权限恢复提示: 如果已关闭则显示提示卡片
        if (!hasNotificationPermission) {
            // This item exists only while the flag is false. It disappears on the first resume
            // after the user grants access in settings.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(CardShape)
                        .background(SoftPink)
                        .padding(16.dp),
                ) {
                    Column {
                        Text("通知权限已关闭", color = PrimaryPink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text("请前往系统「设置 > 通知使用权」中重新启用小派推送", color = TextSecondary, fontSize = 12.sp)
                        TextButton(
                            onClick = {
                                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                            },
                            modifier = Modifier.padding(top = 4.dp),
                        ) {
                            Text("去授权", color = PrimaryPink, fontSize = 12.sp)
                        }
                    }
                }
            }
        }

        // 4. 转发统计卡片
        item { StatsGrid(state, cardGlass) }
    }
}

@Composable
private fun UserInfoCard(state: DashboardState, cardGlass: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .cardSurface(CardShape, cardGlass)
            .padding(20.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    "UID: ${state.uid}",
                    color = TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    if (state.vipExpireTime.isNotEmpty()) "VIP到期: ${state.vipExpireTime}" else "未绑定",
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
            }
            // VIP badge
            Box(
                modifier = Modifier.clip(CapsuleShape).background(SoftPink).padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Text(
                    if (state.uid > 0) "VIP" else "未激活",
                    color = PrimaryPink,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
private fun RunningStatusCard(state: DashboardState, cardGlass: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .cardSurface(CardShape, cardGlass)
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Status indicator
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(if (state.isServiceRunning) SoftPink else CardBackground),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the icon whenever isLoading is true, even while the service
                // is running. The circle's background still follows isServiceRunning.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = PrimaryPink)
                } else {
                    Icon(
                        if (state.isServiceRunning) Icons.Filled.Check else Icons.Filled.Pause,
                        null,
                        Modifier.size(40.dp),
                        tint = if (state.isServiceRunning) Success else TextSecondary,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = when {
                    // The order of branches matters here. Loading while running shows "运行中", and
                    // only loading while stopped shows "连接中...".
                    state.isLoading && !state.isServiceRunning -> "连接中..."
                    state.isServiceRunning -> "运行中"
                    else -> "已停止"
                },
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // 区分"后台异常"和"未启动"的状态文案
            val descText = when {
                state.isServiceRunning && state.apiError != null -> "服务运行中，但服务器连接异常"
                state.isServiceRunning -> "一切正常，程序正在稳定运行"
                state.apiError != null -> state.apiError
                else -> "请检查服务器连接和Token配置"
            }
            Text(
                text = descText,
                color = TextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun StatsGrid(state: DashboardState, cardGlass: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each card gets weight 1f, so the two cards split the row width equally after the 12dp
        // gap. Their heights then follow from StatCard's aspect ratio.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            StatCard("今日转发消息", "${state.todayMessages}", Modifier.weight(1f), cardGlass = cardGlass)
            StatCard("总转发消息", "${state.totalMessages}", Modifier.weight(1f), cardGlass = cardGlass)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // This value is derived from runtimeStart each time the screen recomposes. It is not a
            // ticking timer.
            StatCard("运行时长", formatRuntime(state.runtimeStart), Modifier.weight(1f), cardGlass = cardGlass)
            // This shows the device's API level number, not its marketing release name.
            StatCard("系统信息", "Android ${Build.VERSION.SDK_INT}", Modifier.weight(1f), cardGlass = cardGlass)
        }
    }
}

@Composable
private fun StatCard(title: String, value: String, modifier: Modifier = Modifier, cardGlass: Boolean = false) {
    Box(
        modifier = modifier
            .aspectRatio(1.4f)
            .cardSurface(CardShape, cardGlass)
            .padding(16.dp),
    ) {
        // SpaceBetween pins the title to the top of the card and the value to the bottom, whatever
        // the card's height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = TextSecondary, fontSize = 13.sp)
            Text(value, color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A start of zero or less counts as not started. Otherwise the elapsed milliseconds are reduced to
 * whole seconds and split into days, hours and minutes. Days are shown only when at least one full
 * day has passed.
 */
private fun formatRuntime(start: Long): String {
    if (start <= 0) return "未启动"
    val elapsed = System.currentTimeMillis() - start
    val totalSecs = elapsed / 1000
    // Worked example: an elapsed time of 90,061,000 ms is 90,061 s. That is 1 day, and the
    // remainder of 3,661 s gives 1 hour, so the result is "1天1小时". An elapsed time of 3,725,000 ms
    // gives 0 days, 1 hour and 2 minutes, so the result is "1小时2分".
    val days = totalSecs / (24 * 3600)
    val hours = (totalSecs % (24 * 3600)) / 3600
    val mins = (totalSecs % 3600) / 60
    return if (days > 0) "${days}天${hours}小时" else "${hours}小时${mins}分"
}

/**
 * The secure setting holds the enabled listener components as one string. It is searched for this
 * app's package name as a substring, so any enabled listener component from this package counts.
 */
private fun checkNotificationEnabled(context: Context): Boolean {
    val enabled = Settings.Secure.getString(
        context.contentResolver, "enabled_notification_listeners"
    )
    // If the setting is absent, getString returns null, and the safe call then compares null with
    // true, which yields false.
    return enabled?.contains(context.packageName) == true
}
