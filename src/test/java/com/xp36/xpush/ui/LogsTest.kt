/*
 * Tests the logs tab by writing rows straight into the forward_logs table of the app's database
 * with raw SQL, then reading the list back through compose semantics. createAndroidComposeRule
 * launches MainActivity for each test. The table is emptied before each test, and rows are
 * inserted before the tab is opened. shownTargets reads the rendered chat targets in on-screen
 * order, so assertions on it check filtering and sort order together. The tests cover search, app
 * and day filters, paging with load-more, and clearing.
 */
package com.xp36.xpush.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.xp36.xpush.MainActivity
import com.xp36.xpush.context
import com.xp36.xpush.data.local.db.AppDatabase
import com.xp36.xpush.openTab
import com.xp36.xpush.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LogsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The database comes from the same getInstance singleton the app uses, so rows written here
     * are the ones the screen reads.
     */
    private val db = AppDatabase.getInstance(context).openHelper.writableDatabase
    /**
     * Captured once, so every timestamp in a test is relative to the same instant.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun emptyTable() = db.execSQL("DELETE FROM forward_logs")

    /**
     * Values are passed as bound arguments, so targets and messages need no SQL quoting.
     */
    private fun insert(packageName: String, timestamp: Long, chatTarget: String, message: String) = db.execSQL(
        "INSERT INTO forward_logs (packageName, timestamp, chatTarget, messageSummary) VALUES (?, ?, ?, ?)",
        arrayOf<Any>(packageName, timestamp, chatTarget, message),
    )

    /** The chat targets shown, top to bottom (every test target starts with @). */
    private fun shownTargets() = rule.onAllNodes(hasText("@", substring = true)).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    /**
     * Targets the only node with a set-text action, the search field. Replacement overwrites the
     * whole text, and "" clears the search.
     */
    private fun search(keyword: String) = rule.onNode(hasSetTextAction()).performTextReplacement(keyword)

    @Test
    fun newestFirstSearchAndAppFilter() {
        insert("com.chat.a", now - 3000, "@Alice", "hello there")
        insert("com.chat.b", now - 2000, "@Bob", "lunch today?")
        insert("com.chat.a", now - 1000, "@Carol", "see you")
        rule.openTab("日志")
        rule.waitForText("@Alice")
        // Newest first: now-1000, then now-2000, then now-3000.
        assertEquals(listOf("@Carol", "@Bob", "@Alice"), shownTargets())
        // "LUNCH" matches only a message and "carol" only a chat target, so search must be
        // case-insensitive and cover both fields.
        search("LUNCH")
        rule.waitUntil { shownTargets() == listOf("@Bob") }
        search("carol")
        rule.waitUntil { shownTargets() == listOf("@Carol") }
        search("")
        // Clicking the package chip keeps only com.chat.a rows. Its two rows stay newest first.
        rule.onNode(hasText("com.chat.a") and hasClickAction()).performClick()
        rule.waitUntil { shownTargets() == listOf("@Carol", "@Alice") }
        rule.onNode(hasText("全部应用") and hasClickAction()).performClick()
        rule.waitUntil { shownTargets().size == 3 }
    }

    @Test
    fun todayLeavesOutOlderLogs() {
        insert("com.chat.a", now, "@Today", "new")
        // Two days old, so the 今天 filter must drop it. Waiting for it first proves the unfiltered
        // list shows both rows.
        insert("com.chat.a", now - 2 * 24 * 3600 * 1000L, "@Older", "old")
        rule.openTab("日志")
        rule.waitForText("@Older")
        rule.onNodeWithText("今天").performClick()
        rule.waitUntil { shownTargets() == listOf("@Today") }
    }

    @Test
    fun loadMoreThenClearAll() {
        // Row n is n seconds older than now, so target 0 is the newest and target 59 is the
        // oldest.
        repeat(60) { insert("com.chat.a", now - it * 1000L, "@Friend $it", "message $it") }
        rule.openTab("日志")
        // The first page holds 50 of the 60 rows.
        rule.waitForText("显示 50 / 共 60 条")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("加载更多"))
        rule.onNodeWithText("加载更多").performSemanticsAction(SemanticsActions.OnClick)
        // The load-more button disappears once every row is loaded.
        rule.waitUntil { rule.onAllNodesWithText("加载更多").fetchSemanticsNodes().isEmpty() }
        val list = rule.onNode(hasScrollToNodeAction())
        // Reaching the oldest row proves the second page was appended.
        list.performScrollToNode(hasText("@Friend 59"))
        list.performScrollToNode(hasText("清空"))
        rule.onNodeWithText("显示 60 / 共 60 条").assertExists()
        rule.onNodeWithText("清空").performClick()
        rule.waitForText("暂无转发日志")
        // Clearing must delete the rows from the table itself, not only hide them from the list.
        db.query("SELECT COUNT(*) FROM forward_logs").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }
}
