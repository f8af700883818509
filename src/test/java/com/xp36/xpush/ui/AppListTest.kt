/*
 * Checks that the app-list switches write the enabled set, and that a fresh start shows the stored
 * state. Two fake launcher apps are registered with Robolectric's package manager, and both start
 * disabled. The test toggles one switch three times, each time waiting until the DataStore holds
 * the expected value.
 */
package com.xp36.xpush.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.xp36.xpush.AppRule
import com.xp36.xpush.context
import com.xp36.xpush.openTab
import com.xp36.xpush.prefs
import com.xp36.xpush.waitForText
import com.xp36.xpush.waitUntilStored
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppListTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    /**
     * Adds a resolve entry for the launcher intent, so AppListScreen's query returns it.
     * nonLocalizedLabel is the text loadLabel gives back.
     */
    private fun installLauncherApp(packageName: String, label: String) = shadowOf(context.packageManager)
        .addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                nonLocalizedLabel = label
                activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" }
            },
        )

    /**
     * Waiting for Chat ensures the off-thread package query has finished before any switch is
     * used.
     */
    private fun openAppList() = app.launch().also {
        rule.openTab("应用")
        rule.waitForText("Chat")
    }

    /**
     * Both matchers must hold, so this finds the toggleable row whose merged text includes the
     * package subtitle.
     */
    private fun switchOf(packageName: String) = rule.onNode(hasText(packageName) and isToggleable())

    @Test
    fun switchesStoreTheEnabledAppsAndFollowThemOnTheNextStart() {
        installLauncherApp("com.example.chat", "Chat")
        installLauncherApp("com.example.mail", "Mail")
        // Both apps are disabled first, so the test starts from a known stored state whatever
        // earlier tests left.
        runBlocking {
            prefs.setAppEnabled("com.example.chat", false)
            prefs.setAppEnabled("com.example.mail", false)
        }
        // A flow of whether chat is in the stored set, which waitUntilStored polls.
        val chatEnabled = prefs.enabledApps.map { "com.example.chat" in it }
        val scenario = openAppList()
        rule.waitForText("Mail")
        switchOf("com.example.chat").performClick()
        // Waits on stored data, not the UI, because the write is asynchronous. The three clicks go
        // off to on, on to off and off to on, ending enabled.
        rule.waitUntilStored(chatEnabled, true)
        switchOf("com.example.chat").performClick()
        rule.waitUntilStored(chatEnabled, false)
        switchOf("com.example.chat").performClick()
        rule.waitUntilStored(chatEnabled, true)
        // The first activity is closed before relaunch, so the next screen must read its state
        // back from the DataStore.
        scenario.close()

        openAppList()
        switchOf("com.example.chat").assertIsOn()
        // Mail was never clicked, so it keeps the disabled value set above.
        switchOf("com.example.mail").assertIsOff()
    }
}
