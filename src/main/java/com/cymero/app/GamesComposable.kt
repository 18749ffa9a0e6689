/*
 * Wraps GamesScreen as a navigation destination and turns a game selection into navigation to that
 * game's matches route.
 */
package com.cymero.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymero.app.navigation.Screen
import com.cymero.app.ui.screens.GamesScreen
import com.cymero.app.ui.viewmodel.AppViewModel

class GamesComposable(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        GamesScreen(
            viewModel,
            { gameId: String -> navController.navigate(Screen.Matches.createRoute(gameId)) }
        )
    }
}
