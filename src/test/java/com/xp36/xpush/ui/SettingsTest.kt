/*
 * Tests the Settings tab: text fields and switches write through to the prefs flows, the
 * notification row and image picker start the expected intents, and logout clears the token.
 * openSettings stores a URL unique to this test instance, launches through AppRule and waits until
 * that URL is on screen, so later steps run against a loaded screen. Writes are checked with
 * waitUntilStored, which waits for a prefs flow to hold a value because saving happens
 * asynchronously. Intents are read from and results fed through Robolectric's activity shadow.
 * Logout is exercised on a SettingsViewModel built directly over prefs, without the UI.
 */
package com.xp36.xpush.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.xp36.xpush.AppRule
import com.xp36.xpush.MainActivity
import com.xp36.xpush.openTab
import com.xp36.xpush.prefs
import com.xp36.xpush.stored
import com.xp36.xpush.ui.settings.SettingsViewModel
import com.xp36.xpush.waitForText
import com.xp36.xpush.waitUntilStored
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()
    /**
     * The nanoTime suffix makes the URL differ for each test instance, so a value left by another
     * test cannot satisfy waitForText.
     */
    private val url = "http://127.0.0.1:9/${System.nanoTime()}"

    /** Stores a URL of this test's own, opens Settings, and waits until the screen has loaded it. */
    private fun openSettings(): ActivityScenario<MainActivity> {
        runBlocking { prefs.setServerUrl(url) }
        val scenario = app.launch()
        rule.openTab("设置")
        rule.waitForText(url)
        return scenario
    }

    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun serverFieldsAreStoredAndShownOnTheNextStart() {
        // The first launch is closed, and a new URL is stored before the second launch, so finding
        // it on screen shows values are read at start.
        openSettings().close()
        // the new start shows the stored URL: openSettings waited for it
        val newUrl = "$url/new"
        runBlocking { prefs.setServerUrl(newUrl) }
        app.launch()
        rule.openTab("设置")
        rule.waitForText(newUrl)
        // Fields are found by their label text. Each replacement must reach its prefs flow.
        rule.onNodeWithText("Token").performTextReplacement("secret-token")
        rule.waitUntilStored(prefs.token, "secret-token")
        rule.onNodeWithText("服务器地址").performTextReplacement("$url/typed")
        rule.waitUntilStored(prefs.serverUrl, "$url/typed")
    }

    @Test
    fun eyeButtonShowsAndHidesTheToken() {
        runBlocking { prefs.setToken("abc123") }
        openSettings()
        val token = rule.onNodeWithText("Token")
        // The stored six-character token is shown as six bullets until the eye button is pressed.
        assertEquals("••••••", token.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        rule.onNodeWithContentDescription("显示").performClick()
        assertEquals("abc123", token.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        // After hiding, the button's description switches back, which confirms the toggle state.
        rule.onNodeWithContentDescription("隐藏").performClick()
        rule.onNodeWithContentDescription("显示").assertExists()
    }

    @Test
    fun everySwitchStoresItsValue() {
        openSettings()
        // Each switch title is paired with the prefs flow it must write.
        for ((title, flow) in listOf(
            "自启动" to prefs.autoStart, "应用总开关" to prefs.appEnabled, "自动重连" to prefs.autoReconnect,
            "后台保活" to prefs.keepAlive, "仅锁屏转发" to prefs.lockScreenOnly,
            "卡片毛玻璃" to prefs.cardGlass, "背景模糊" to prefs.backgroundBlur,
        )) {
            scrollTo(title)
            val row = rule.onNode(hasText(title) and isToggleable())
            // The current stored value is read first, so the test flips each switch whatever its
            // default.
            val before = stored(flow)
            row.performSemanticsAction(SemanticsActions.OnClick)
            rule.waitUntilStored(flow, !before)
            val shown = row.fetchSemanticsNode().config[SemanticsProperties.ToggleableState]
            // The expected state is the opposite of before. The title is the assertion message, so
            // a failure names the switch.
            assertEquals(title, if (before) ToggleableState.Off else ToggleableState.On, shown)
        }
    }

    @Test
    fun notificationRowOpensListenerSettings() {
        val scenario = openSettings()
        rule.onNodeWithText("通知权限").performClick()
        // Here the intent is started from the activity, so it is read from the activity's shadow
        // inside onActivity.
        scenario.onActivity {
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
    }

    @Test
    fun pickedImageIsStoredAndResetClearsIt() {
        // The image URI is cleared first, so the picked value is the only change.
        runBlocking { prefs.setBackgroundImageUri("") }
        val scenario = openSettings()
        scrollTo("选择背景图片")
        rule.onNodeWithText("选择背景图片").performSemanticsAction(SemanticsActions.OnClick)
        val picked = "content://media/external/images/7"
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            assertEquals("image/*", request.intent.type)
            // Delivers the picked URI as an OK result to the pending request, as if the chooser
            // had returned.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(picked)))
        }
        rule.waitUntilStored(prefs.backgroundImageUri, picked)
        scrollTo("重置背景")
        rule.onNodeWithText("重置背景").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntilStored(prefs.backgroundImageUri, "")
        // With the URI empty again, the reset row is no longer shown.
        rule.onNodeWithText("重置背景").assertDoesNotExist()
    }

    @Test
    fun otherRowsShow() {
        openSettings()
        for (title in listOf("检查更新", "更新日志", "使用帮助", "问题反馈", "关于我们")) {
            scrollTo(title)
            rule.onNodeWithText(title).assertExists()
        }
    }

    @Test
    fun logoutClearsTheStoredToken() {
        runBlocking { prefs.setToken("to-clear") }
        // The view model is built over the shared prefs. Because logout's write completes
        // asynchronously, the test waits for the token flow to become empty.
        SettingsViewModel(prefs).logout()
        rule.waitUntilStored(prefs.token, "")
    }
}
