/*
 * Wraps HubGamesScreen as a navigation destination. It reads the hub id from the route arguments
 * and gives the screen a back action and a game-selection action that opens that game's matches.
 */
package com.cymero.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymero.app.navigation.Screen
import com.cymero.app.ui.screens.HubGamesScreen
import com.cymero.app.ui.viewmodel.AppViewModel

class HubGamesComposable(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If there are no arguments or no "hubId" key, the screen gets an empty string rather than
        // null.
        val hubId = backStackEntry.arguments?.getString("hubId") ?: ""
        HubGamesScreen(
            viewModel,
            hubId,
            { navController.popBackStack() },
            { gameId: String -> navController.navigate(Screen.Matches.createRoute(gameId)) }
        )
    }
}
