package com.xp36.xpush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, hosted by Robolectric: mvn test -Dtest=XPushLauncher [-Dxpush.server=URL -Dxpush.token=TOKEN].
 * Starts MainActivity, types the server settings into the Settings tab as a user would, lets the
 * dashboard's 30 s refresh fetch them, then visits each tab and writes target/screens/<tab>.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class XPushLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val server = System.getProperty("xpush.server").orEmpty()
        if (server.isNotEmpty()) {
            rule.onNodeWithText("设置").performClick()
            rule.onNodeWithText("服务器地址").performTextReplacement(server)
            rule.onNodeWithText("Token").performTextReplacement(System.getProperty("xpush.token").orEmpty())
            rule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            rule.waitUntil(10_000) { rule.onAllNodesWithText("连接中...").fetchSemanticsNodes().isEmpty() }
        }
        val dir = File("target/screens").apply { mkdirs() }
        for ((tab, name) in listOf("首页" to "dashboard", "应用" to "apps", "日志" to "logs", "设置" to "settings")) {
            rule.onNodeWithText(tab).performClick()
            // the app list loads off the main thread; this app is one of the launcher apps
            if (name == "apps") rule.waitUntil(5_000) { rule.onAllNodesWithText(rule.activity.packageName).fetchSemanticsNodes().isNotEmpty() }
            rule.waitForIdle()
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${File(dir, "$name.png")}")
        }
    }
}
