/*
 * Robolectric tests of app start and tab switching. Each test launches MainActivity through
 * AppRule, then checks the text shown and which tab is marked selected.
 */
package com.xp36.xpush

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    @Test
    fun startShowsDashboardStoppedWithoutStartTime() {
        // A stored runtime start of 0 is the case expected to show the stopped label on the
        // dashboard.
        runBlocking { prefs.setRuntimeStart(0) }
        app.launch()
        rule.waitForText("已停止")
        rule.onNodeWithText("首页").assertIsSelected()
        rule.onNodeWithText("设置").assertIsNotSelected()
    }

    @Test
    fun eachTabOpensItsScreenAndIsSelected() {
        app.launch()
        // Each pair is a tab title and text its screen shows. The apps tab expects this app's own
        // package, since it is one of the launcher apps.
        for ((tab, text) in listOf("应用" to context.packageName, "日志" to "清空", "设置" to "服务器配置", "首页" to "运行时长")) {
            rule.openTab(tab)
            rule.waitForText(text)
            rule.onNodeWithText(tab).assertIsSelected()
        }
    }
}
