/*
 * Hub games, all games, a game's matches, joining, a match's detail and my contests.
 */
package com.cymero.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class MatchesTest : AppTestBase() {
    /**
     * Runs after the base class's field setup, so these routes are added to its defaults before
     * each test.
     */
    init {
        routes["/api/game-hubs/1/games"] = """[{"id":7,"name":"Free Fire"}]"""
        routes["/api/games"] = """[{"id":8,"name":"Valorant"}]"""
        // Match 1 is open, with a fee, a saved name and rules. Match 2 is joined, live and has a
        // room.
        routes["/api/games/7/matches"] = """[{"id":1,"game_id":7,"game_name":"FF","event_name":"Solo Cup","entry_fee":20,
            "saved_in_game_name":"AshaX","rules_text":"No emulators"},{"id":2,"game_id":7,"game_name":"FF","event_name":"Duo Clash",
            "status":"LIVE","is_joined":true,"room_id":"R-2"}]"""
        // One live contest and one completed contest with a result note and a participant row.
        routes["/api/my-contests"] = """[{"id":2,"event_name":"Duo Clash","status":"LIVE","is_joined":true},{"id":3,"event_name":"Finals",
            "status":"COMPLETED","is_joined":true,"result_note":"Blaze won","participants":[{"slot":1,"in_game_name":"AshaX","kills":6}]}]"""
    }

    private fun openMatches() {
        signIn()
        click("Battle Royale")
        click("Free Fire")
        // Cards are titled "game_name · event_name", so this waits until game 7's matches have
        // loaded.
        waitText("FF · Solo Cup")
    }

    @Test
    fun hubListsItsGamesAndAGameItsMatches() {
        openMatches()
        back()
        waitText("Free Fire")
        // After back, the hub's game list shows and no match card remains.
        rule.onNodeWithText("Solo Cup", substring = true).assertDoesNotExist()
    }

    @Test
    fun allGamesOpenAGamesMatches() {
        signIn()
        click("All games")
        click("Valorant")
        // Reaching a game from the full list still sends the token with its match request.
        waitFor { count("GET /api/games/8/matches Bearer t1") == 1 }
    }

    @Test
    fun cardOpensTheDetailJoinTheFormAndJoinedTheDetailWithTheRoom() {
        openMatches()
        click("FF · Solo Cup")
        waitText("No emulators")
        // The detail of an unjoined match does not show the join form.
        rule.onNodeWithText("In-game name").assertDoesNotExist()
        back()
        click("Join")
        waitText("In-game name")
        rule.onNodeWithText("Room ID", substring = true).assertDoesNotExist()
        back()
        // "Joined" on match 2 opens its detail, which shows the room.
        click("Joined")
        waitText("Room ID: R-2")
        rule.onNodeWithText("In-game name").assertDoesNotExist()
    }

    @Test
    fun joiningSendsTheSavedNameAndReloads() {
        routes["/api/matches/1/join"] = """{"id":1,"is_joined":true}"""
        openMatches()
        click("Join")
        // The button shows the entry fee 20 as ₹20.0.
        click("Join for ₹20.0")
        // Two of each: one from the Home load at sign in and one from refreshHome after the join.
        waitFor { count("GET /api/wallet") == 2 && count("GET /api/my-contests") == 2 }
        // The name prefilled from saved_in_game_name is the one sent.
        assertEquals(1, count("""POST /api/matches/1/join Bearer t1 {"in_game_name":"AshaX"}"""))
        waitText("Duo Clash")
    }

    @Test
    fun joinRefusesABlankNameAndShowsTheServersMessage() {
        routes["/api/matches/1/join"] = """400 {"message":"Not enough balance"}"""
        openMatches()
        click("Join")
        // Clears the prefilled name so the blank check can run.
        rule.onNodeWithText("AshaX").performTextClearance()
        click("Join for ₹20.0")
        waitText("Enter your in-game name")
        assertEquals(0, count("POST /api/matches"))
        rule.onNodeWithText("In-game name").performTextInput("Asha")
        click("Join for ₹20.0")
        waitText("Not enough balance")
    }

    @Test
    fun myContestsShowCompletedWithResultsAndOthersWithStatus() {
        signIn()
        click("My Contests")
        waitText("LIVE")
        waitText("#1 AshaX: 6 kills")
        // Only one "Joined" label, though both contests are joined; the completed one shows its
        // result rows instead.
        assertEquals(1, rule.onAllNodesWithText("Joined").fetchSemanticsNodes().size)
        click("Blaze won")
        // Clicking the result note opens that contest's detail.
        waitText("Status: COMPLETED")
    }
}
