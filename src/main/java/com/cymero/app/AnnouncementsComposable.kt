/*
 * Wraps AnnouncementsScreen as a navigation destination that passes on the shared view model and
 * ignores its scope and entry arguments.
 */
package com.cymero.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymero.app.ui.screens.AnnouncementsScreen
import com.cymero.app.ui.viewmodel.AppViewModel

class AnnouncementsComposable(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The back action pops the current entry, which returns to whichever destination opened
        // announcements.
        AnnouncementsScreen(viewModel, { navController.popBackStack() })
    }
}
