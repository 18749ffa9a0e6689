/*
 * Sign in, Home loads, the ban rule, banners, announcements, the match JSON.
 */
package com.cymero.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import com.cymero.app.data.model.MatchStatus
import com.cymero.app.data.network.Repository
import com.cymero.app.ui.viewmodel.AppViewModel
import com.cymero.app.ui.viewmodel.loadHomeEssentials
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTestBase() {
    @Test
    fun startsAtSignInWithoutSession() {
        // A fresh Robolectric app has an empty session file, so the app opens at Sign in.
        rule.onNodeWithText("Sign in").assertExists()
    }

    @Test
    fun signInLoadsHomeEssentials() {
        signIn()
        waitText("Hi Asha")
        waitText("Balance ₹100.0")
        waitText("Battle Royale")
        waitText("Season 2 is live")
        // Exactly one profile request, carrying the token from the login route.
        assertEquals(1, count("GET /api/users/1 Bearer t1"))
        // The token must be saved in the same "session" preferences the view model reads at start.
        assertEquals("t1", rule.activity.getSharedPreferences("session", 0).getString("token", ""))
    }

    @Test
    fun signInRefusesBlankFieldsAndWrongPassword() {
        rule.onNodeWithText("Sign in").performClick()
        waitText("Enter your email and password")
        // A blank form sends nothing to the server.
        assertEquals(0, requests.size)
        routes["/api/login"] = """401 {"message":"Invalid email or password"}"""
        signIn("wrong")
        waitText("Invalid email or password")
    }

    // A banned profile (its reason, or the default for a blank one) or a "banned" failure logs out.
    @Test
    fun banRuleLogsOutOnlyTheBanned() {
        // Each pair is a profile answer and the toast it must cause: a blank reason falls back to
        // the default text, and a 403 uses the server's message.
        mapOf(
            """{"is_banned":true,"ban_reason":"Cheating in finals"}""" to "Cheating in finals",
            """{"is_banned":true,"ban_reason":" "}""" to "Your account has been banned.",
            """403 {"message":"Account banned by admin"}""" to "Account banned by admin",
        ).forEach { (profile, toast) ->
            routes["/api/users/1"] = profile
            signIn()
            waitToast(toast)
            waitText("Sign in")
            // After each ban the saved token is empty again.
            assertEquals("", rule.activity.getSharedPreferences("session", 0).getString("token", ""))
        }
        // A 500 is not a ban, so Home still loads and the user stays signed in.
        routes["/api/users/1"] = """500 {"message":"Server down"}"""
        signIn()
        waitText("Battle Royale")
        rule.onNodeWithText("Sign in").assertDoesNotExist()
    }

    @Test
    fun noTokenSkipsUserCallsAndHubsLoadOnce() {
        // The activity's own view model, so the calls reach the same server and state as the UI.
        val viewModel = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        runBlocking {
            // An empty token and user id 0, twice; runBlocking waits for both loads.
            viewModel.loadHomeEssentials("", 0)
            viewModel.loadHomeEssentials("", 0)
        }
        // Without a token, no user, wallet or contest request is made.
        assertEquals(0, count("GET /api/users") + count("GET /api/wallet") + count("GET /api/my-contests"))
        assertEquals(1, count("GET /api/game-hubs"))
        // Hubs load once across both calls, while banners are fetched on every call.
        assertEquals(2, count("GET /api/banners"))
    }

    @Test
    fun bannerWithLinkOpensItAndOneWithoutDoesNothing() {
        signIn()
        // Banners are found by content description, since they are matched by their title and not
        // by text.
        rule.waitUntil(5000) { runCatching { rule.onNodeWithContentDescription("Promo").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Promo").performClick()
        val opened = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/promo", opened.action to opened.dataString)
        // Swipes to the next banner, which has no link_url.
        rule.onNodeWithContentDescription("Promo").performTouchInput { swipeLeft() }
        rule.waitUntil(5000) { runCatching { rule.onNodeWithContentDescription("Plain").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Plain").performClick()
        assertNull(shadowOf(rule.activity.application).nextStartedActivity)
    }

    @Test
    fun latestAnnouncementOpensTheListAndBackReturns() {
        signIn()
        // The latest announcement shows on Home, and clicking it opens the full list with the
        // older one.
        click("Season 2 is live")
        waitText("Old news")
        back()
        waitText("Game Hubs")
    }

    @Test
    fun matchJsonMapsNullsStatusAndSavedName() {
        // The first match has a lowercase status, a null room and only a saved name. The second
        // has an unknown status and both names.
        routes["/api/games/7/matches"] = """[{"id":5,"status":"completed","room_id":null,"saved_in_game_name":"Saved"},
            {"id":6,"status":"paused","my_in_game_name":"Mine","saved_in_game_name":"Saved"}]"""
        // Calls the repository directly, with no UI, and destructures the two parsed matches.
        val (done, other) = runBlocking { Repository(rule.activity).getMatches("7", "t1") }.getOrThrow()
        // The test expects null room_id to become "", the saved name to fill a missing
        // my_in_game_name, "TPP" as the default version, and a lowercase status to map.
        assertEquals(listOf("5", MatchStatus.COMPLETED, "", "Saved", "TPP"), listOf(done.id, done.status, done.roomId, done.myInGameName, done.versionType))
        // An unknown status falls back to UPCOMING, and my_in_game_name wins over the saved name.
        assertEquals(MatchStatus.UPCOMING to "Mine", other.status to other.myInGameName)
    }
}
