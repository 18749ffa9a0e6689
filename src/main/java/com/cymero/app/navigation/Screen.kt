/*
 * The app's navigation routes; a route with an argument builds its concrete path with createRoute.
 */
package com.cymero.app.navigation

sealed class Screen(val route: String) {
    data object SignIn : Screen("signin")
    data object Home : Screen("home")
    data object MyContests : Screen("contests")
    data object Offers : Screen("offers")
    data object Wallet : Screen("wallet")
    data object Profile : Screen("profile")
    data object Announcements : Screen("announcements")
    data object Games : Screen("games")
    data object HubGames : Screen("hub/{hubId}") {
        fun createRoute(hubId: String) = "hub/$hubId"
    }
    data object Matches : Screen("matches/{gameId}") {
        fun createRoute(gameId: String) = "matches/$gameId"
    }
    data object MatchDetail : Screen("match/{matchId}") {
        fun createRoute(matchId: String) = "match/$matchId"
    }
    data object Join : Screen("join/{matchId}") {
        fun createRoute(matchId: String) = "join/$matchId"
    }
    // One plain text page: profile, privacy, terms, support or developer.
    data object Page : Screen("page/{kind}") {
        fun createRoute(kind: String) = "page/$kind"
    }
}
