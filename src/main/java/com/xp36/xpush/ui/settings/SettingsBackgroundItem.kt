/*
 * Builds the background section of a settings lazy list: a titled card of switches and actions
 * that read the current SettingsState and write changes back through SettingsViewModel setters.
 * Choosing an image hands off to the caller-supplied picker launcher, and this class does not
 * handle the picked Uri itself. An empty backgroundImageUri means no custom image; it selects the
 * subtitle text and hides the reset row.
 */
package com.xp36.xpush.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.cardSurface

// Background section of the settings list: card glass, background image and blur.
class SettingsBackgroundItem(
    private val cardGlass: Boolean,
    private val state: State<SettingsState>,
    private val viewModel: SettingsViewModel,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("背景设置")
        Spacer(Modifier.height(8.dp))
        // The card surface is styled from the constructor's cardGlass flag, while the switch below
        // shows state.value.cardGlass; clip keeps the rows' drawing inside CardShape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .cardSurface(CardShape, cardGlass)
                .clip(CardShape),
        ) {
            Column {
                SettingsSwitchItem(
                    "卡片毛玻璃",
                    "卡片背景使用半透明毛玻璃效果",
                    state.value.cardGlass,
                ) { viewModel.setCardGlass(it) }
                SettingsDivider()
                SettingsActionItem(
                    "选择背景图片",
                    if (state.value.backgroundImageUri.isNotEmpty()) "已选择自定义背景" else "使用纯色背景",
                    Icons.Filled.Image,
                ) { imagePicker.launch("image/*") }
                SettingsDivider()
                SettingsSwitchItem(
                    "背景模糊",
                    "为背景图片添加高斯模糊效果",
                    state.value.backgroundBlur,
                ) { viewModel.setBackgroundBlur(it) }
                // The reset row shows only with a custom image. It stores an empty string, which
                // switches the subtitle above back to the plain-colour text and removes this row
                // once state reflects it.
                if (state.value.backgroundImageUri.isNotEmpty()) {
                    SettingsDivider()
                    SettingsActionItem(
                        "重置背景",
                        "恢复默认纯色背景",
                        Icons.Filled.Close,
                    ) { viewModel.setBackgroundImageUri("") }
                }
            }
        }
    }
}
