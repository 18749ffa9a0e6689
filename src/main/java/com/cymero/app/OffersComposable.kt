/*
 * Turns OffersScreen into a navigation destination. invoke ignores its animation scope and
 * back-stack entry. It passes the screen the shared view model, a link opener, and the wallet-tab
 * and support callbacks given at construction.
 */
package com.cymero.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cymero.app.ui.screens.OffersScreen
import com.cymero.app.ui.viewmodel.AppViewModel

class OffersComposable(
    private val viewModel: AppViewModel,
    private val context: Context,
    private val onNavigateWalletTab: () -> Unit,
    private val onOpenSupport: () -> Unit
) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        OffersScreen(
            viewModel,
            { url: String ->
                // Blank links are ignored instead of opening an empty VIEW intent
                if (url.isNotBlank()) {
                    // Any app that handles ACTION_VIEW for the parsed URI may receive it, and the
                    // system picks which one.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            },
            onNavigateWalletTab,
            onOpenSupport
        )
    }
}
