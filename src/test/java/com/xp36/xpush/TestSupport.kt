package com.xp36.xpush

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.xp36.xpush.data.local.PreferencesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

// The DataStore and the Room database outlive a test under Robolectric: each test sets what it reads.
val context: Context get() = ApplicationProvider.getApplicationContext()
val prefs: PreferencesManager get() = PreferencesManager(context)

fun <T> stored(flow: Flow<T>): T = runBlocking { flow.first() }

/** Starts MainActivity; every activity it started is closed when the test ends, so no composition outlives it. */
class AppRule : ExternalResource() {
    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { started += it }

    override fun after() = started.forEach { it.close() }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Idles the main looper between reads: the app's DataStore edits run their transform on the main thread. */
fun <T> ComposeTestRule.waitUntilStored(flow: Flow<T>, value: T) =
    waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); stored(flow) == value }

fun ComposeTestRule.openTab(title: String) = onNodeWithText(title).performClick()
