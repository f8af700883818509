/*
 * Robolectric tests that run MainActivity's dashboard against a MockWebServer and check what it
 * shows and what it requests. Each UI test first writes the server URL, token and runtime start to
 * prefs through launchWith, then AppRule launches the activity, so the screen reads those values
 * when it starts. The empty compose rule attaches to whichever activity AppRule launches. One test
 * calls AppRepository.fetchUserInfo directly to cover failures without the UI. The server is shut
 * down after every test.
 */
package com.xp36.xpush.ui

import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.xp36.xpush.MainActivity
import com.xp36.xpush.AppRule
import com.xp36.xpush.context
import com.xp36.xpush.data.repository.AppRepository
import com.xp36.xpush.prefs
import com.xp36.xpush.waitForText
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DashboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * The prefs writes run inside runBlocking so they are finished before the activity starts.
     * With the default runtimeStart of 0, the error test expects the stopped label.
     */
    private fun launchWith(serverUrl: String, token: String, runtimeStart: Long = 0): ActivityScenario<MainActivity> {
        runBlocking {
            prefs.setServerUrl(serverUrl)
            prefs.setToken(token)
            prefs.setRuntimeStart(runtimeStart)
        }
        return app.launch()
    }

    @Test
    fun accountCardAndStatsComeFromTheServer() {
        // Enqueued responses are served in order, one per request. The first call to server.url
        // below starts the server.
        server.enqueue(MockResponse().setBody("""{"uid":42,"vipExpireTime":"2027-01-31","todayMessages":3,"totalMessages":17}"""))
        launchWith(server.url("/").toString(), "tok-42")
        rule.waitForText("UID: 42")
        rule.onNodeWithText("VIP到期: 2027-01-31").assertExists()
        rule.onNodeWithText("VIP").assertExists()
        rule.onNodeWithText("3").assertExists()
        rule.onNodeWithText("17").assertExists()
        // takeRequest returns the first recorded request, here the initial user-info fetch with
        // the stored token sent as a bearer header.
        val request = server.takeRequest()
        assertEquals("/api/user/info", request.path)
        assertEquals("Bearer tok-42", request.getHeader("Authorization"))
        // the next fetch comes 30 s later
        server.enqueue(MockResponse().setBody("""{"uid":42,"vipExpireTime":"2027-01-31","todayMessages":4,"totalMessages":18}"""))
        // Advancing the paused main looper by 30 seconds runs the delayed refresh, which consumes
        // the second response, so 18 appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        rule.waitForText("18")
    }

    @Test
    fun blankSettingsAskForThemWithoutARequest() {
        // Started explicitly because no url() call starts it here. A requestCount of 0 then shows
        // that a blank URL and token skip the network.
        server.start()
        launchWith("", "")
        rule.waitForText("请先在设置中配置服务器地址和Token")
        rule.onNodeWithText("未激活").assertExists()
        rule.onNodeWithText("未绑定").assertExists()
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverErrorShowsItsMessage() {
        // The 401 body's message field is what the screen must show.
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"message":"Token 无效"}"""))
        launchWith(server.url("/").toString(), "wrong")
        rule.waitForText("Token 无效")
        rule.onNodeWithText("已停止").assertExists()
    }

    @Test
    fun repositoryFailuresAndMissingVipExpiry() = runBlocking {
        // The first call gets a 500 with a non-JSON body and must fail with exactly "HTTP 500".
        // The second call gets a null vipExpireTime and must succeed with null.
        server.enqueue(MockResponse().setResponseCode(500).setBody("oops"))
        server.enqueue(MockResponse().setBody("""{"uid":7,"vipExpireTime":null,"todayMessages":0,"totalMessages":1}"""))
        val url = server.url("").toString()
        val repository = AppRepository()
        assertEquals("HTTP 500", repository.fetchUserInfo(url, "t").exceptionOrNull()?.message)
        assertNull(repository.fetchUserInfo(url, "t").getOrThrow().vipExpireTime)
        // With the server gone the connection fails, and only the presence of some message is
        // asserted.
        server.shutdown()
        assertNotNull(repository.fetchUserInfo(url, "t").exceptionOrNull()?.message)
    }

    @Test
    fun storedStartTimeShowsRunningAndRunTime() {
        // Start time is (2*3600 + 5*60)*1000 = 7,500,000 ms ago, which the screen must format as 2
        // hours 5 minutes.
        launchWith("", "", System.currentTimeMillis() - (2 * 3600 + 5 * 60) * 1000L)
        rule.waitForText("运行中")
        rule.onNodeWithText("2小时5分").assertExists()
        rule.onNodeWithText("服务运行中，但服务器连接异常").assertExists()
    }

    @Test
    fun notificationCardFollowsListenerSettingOnResume() {
        val scenario = launchWith("", "")
        rule.onNodeWithText("去授权").performClick()
        // The settings intent is read from the application shadow.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started.action)
        // Writes the secure setting so that a listener component of this package appears enabled.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners", "${context.packageName}/.Listener")
        // Going from STARTED back to RESUMED fires onResume again, which is when the card is
        // expected to re-check the setting and drop its button.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("去授权").assertDoesNotExist()
    }
}
