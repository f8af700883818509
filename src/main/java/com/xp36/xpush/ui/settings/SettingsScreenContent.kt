/*
 * Draws the feature-settings card of a lazy list: a section title, then a column of rows with
 * dividers between them. Each switch row shows its value from the current SettingsState and sends
 * toggles to the matching SettingsViewModel setter, so the view model owns the values and the rows
 * only reflect them. One status row opens the system notification-listener settings through the
 * held Context.
 */
package com.xp36.xpush.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.cardSurface

class SettingsScreenContent(
    private val cardGlass: Boolean,
    private val state: State<SettingsState>,
    private val model: SettingsViewModel,
    private val context: Context
) {
    /**
     * As an operator, the instance can be called like a function, for example content(this) from
     * inside a lazy list item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionTitle("功能设置")
        Spacer(Modifier.height(8.dp))
        // Clip comes after cardSurface, so the surface is drawn first and everything added later,
        // such as dividers and row ripples, is cut to CardShape's corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .cardSurface(CardShape, cardGlass)
                .clip(CardShape)
        ) {
            Column {
                // Reading state.value during composition subscribes this content to the State, so
                // a change made by the setter recomposes the row with the new checked value.
                SettingsSwitchItem("自启动", "开机后自动启动服务", state.value.autoStart) { model.setAutoStart(it) }
                SettingsDivider()
                SettingsSwitchItem("应用总开关", "控制所有应用的消息转发", state.value.appEnabled) { model.setAppEnabled(it) }
                SettingsDivider()
                // This row has no switch and writes nothing to the model; a tap only starts the
                // system settings screen.
                SettingsStatusItem(
                    "通知权限", "前往系统设置开启通知监听",
                    onClick = {
                        context.startActivity(
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        )
                    }
                )
                SettingsDivider()
                SettingsSwitchItem("自动重连", "网络断开后自动重连", state.value.autoReconnect) { model.setAutoReconnect(it) }
                SettingsDivider()
                SettingsSwitchItem("后台保活", "保持服务在后台运行", state.value.keepAlive) { model.setKeepAlive(it) }
                SettingsDivider()
                // The last row has no divider after it, so dividers appear only between rows.
                SettingsSwitchItem("仅锁屏转发", "仅在屏幕锁定时转发通知", state.value.lockScreenOnly) { model.setLockScreenOnly(it) }
            }
        }
    }
}
