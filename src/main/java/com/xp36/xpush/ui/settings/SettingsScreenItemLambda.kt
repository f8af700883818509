package com.xp36.xpush.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.cardSurface

// Lazy list item for the "other" section of the settings screen: a titled card of link entries.
internal class SettingsScreenItemLambda(
    private val cardGlass: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        Column(modifier = Modifier.padding(bottom = 96.dp)) {
        SectionTitle("其他")
        Spacer(Modifier.height(8.dp))
        // cardSurface comes before clip, so whatever cardSurface draws is not cut by the clip,
        // while the rows inside are clipped to CardShape's corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .cardSurface(CardShape, cardGlass)
                .clip(CardShape),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                // Dividers sit only between entries, so the five links get four dividers and the
                // last one has none under it.
                SettingsLinkItem("检查更新")
                SettingsDivider()
                SettingsLinkItem("更新日志")
                SettingsDivider()
                SettingsLinkItem("使用帮助")
                SettingsDivider()
                SettingsLinkItem("问题反馈")
                SettingsDivider()
                SettingsLinkItem("关于我们")
            }
        }
    }
    }
}
