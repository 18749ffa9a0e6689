/*
 * Runs MainActivity under Robolectric; a MockWebServer on the api_base_url port answers by path.
 */
package com.cymero.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs the activity and Compose on the JVM without a device.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * A concurrent map, because the server's dispatcher thread reads it while the test thread
     * edits it. The defaults cover sign in and the Home load.
     */
    val routes = ConcurrentHashMap(mapOf(
        "/api/login" to """{"token":"t1","user_id":1}""",
        "/api/users/1" to """{"id":1,"name":"Asha","email":"asha@example.com"}""",
        "/api/wallet" to """{"balance":100.0,"winnings":5.0}""",
        "/api/game-hubs" to """[{"id":1,"name":"Battle Royale"}]""",
        "/api/banners" to """[{"title":"Promo","link_url":"https://example.com/promo"},{"title":"Plain"}]""",
        "/api/announcements" to """[{"title":"News","message":"Season 2 is live"},{"title":"Old","message":"Old news"}]""",
    ))
    // Each request as "METHOD path Authorization body".
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // Nothing calls the server before Sign in.
    @Before
    fun startServer() {
        // Every request is logged before it is answered, including those that end in 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                // readUtf8 uses up the body, so this log line is the only place the body can be
                // read.
                requests += "${request.method} $path ${request.getHeader("Authorization")} ${request.body.readUtf8()}"
                // A body given as "CODE {json}" answers with that code.
                val answer = routes[path] ?: """404 {"message":"Not found"}"""
                // With "401 {...}" the first word parses, giving code 401 and the body after the
                // space. A plain JSON answer has no numeric first word, so it is sent whole with
                // 200.
                val code = answer.substringBefore(' ').toIntOrNull()
                return MockResponse().setResponseCode(code ?: 200).setBody(if (code != null) answer.substringAfter(' ') else answer)
            }
        }
        // A fixed port, since the app's base url and the test payment urls point at port 8080.
        server.start(8080)
    }

    @After
    fun stopServer() {
        server.shutdown()
        // The factory keeps this test's Application in a static field, where the next test would find it.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    // Idles the main looper, where network results arrive, before each check.
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); condition() }

    /**
     * Matches on substring, so text inside a longer label counts.
     */
    fun waitText(text: String) = waitFor { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Only the latest toast is compared, so an earlier matching toast does not count.
     */
    fun waitToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()

    fun click(text: String) {
        waitText(text)
        // onNodeWithText needs exactly one match, so a text shown twice fails here even after
        // waitText.
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Fills the fields by their labels and clicks, but does not wait for the result.
     */
    fun signIn(password: String = "secret") {
        rule.onNodeWithText("Email").performTextInput("asha@example.com")
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign in").performClick()
    }

    /**
     * A prefix match, so "GET /api/users" counts every user path.
     */
    fun count(prefix: String) = requests.count { it.startsWith(prefix) }
}
