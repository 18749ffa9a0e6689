/*
 * Launches MainActivity under Robolectric with its HTTP calls answered on the api_base_url port
 * (8080) by a MockWebServer whose answers each test sets by path.
 */
package com.cymero.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val routes = ConcurrentHashMap(mapOf(
        "/api/login" to (200 to """{"token":"t1","user_id":1}"""),
        "/api/users/1" to (200 to """{"id":1,"name":"Asha","email":"asha@example.com","phone":"555"}"""),
        "/api/wallet" to (200 to """{"balance":100.0,"winnings":5.0}"""),
        "/api/game-hubs" to (200 to """[{"id":1,"name":"Battle Royale"}]"""),
        "/api/banners" to (200 to """[{"image_url":"","title":"Promo","link_url":"https://example.com/promo"}]"""),
        "/api/announcements" to (200 to """[{"title":"News","message":"Season 2 is live"},{"title":"Old","message":"Old news"}]"""),
        "/api/my-contests" to (200 to "[]"),
    ))
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl!!.encodedPath
                    requests += "${request.method} $path ${request.getHeader("Authorization")} ${request.body.readUtf8()}"
                    val (code, body) = routes[path] ?: (404 to """{"message":"Not found"}""")
                    return MockResponse().setResponseCode(code).setBody(body)
                }
            }
            server.start(8080)
        }

        override fun after() = server.shutdown()
    }).around(rule)

    fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitText(text)
        rule.onNodeWithText(text).performClick()
    }

    fun signIn(email: String = "asha@example.com", password: String = "secret") {
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign in").performClick()
    }
}
