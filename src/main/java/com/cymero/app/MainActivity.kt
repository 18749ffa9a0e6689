/*
 * The app's start: one shared AppViewModel, the bottom tabs, and a NavHost holding every route,
 * starting at Sign in when no session is stored and going back there when the session ends.
 */
package com.cymero.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cymero.app.navigation.Screen
import com.cymero.app.ui.screens.HomeScreen
import com.cymero.app.ui.screens.MatchScreen
import com.cymero.app.ui.screens.MatchesScreen
import com.cymero.app.ui.screens.MyContestsScreen
import com.cymero.app.ui.screens.ProfileScreen
import com.cymero.app.ui.screens.SignInScreen
import com.cymero.app.ui.screens.TextPageScreen
import com.cymero.app.ui.screens.WalletScreen
import com.cymero.app.ui.theme.CymeRoTheme
import com.cymero.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.flow.drop

/**
 * Calling viewModel() inside setContent ties the AppViewModel to this activity. Every route below
 * therefore receives the same instance, and that instance survives configuration changes such as
 * rotation.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CymeRoTheme { CymeRoApp(viewModel()) } }
    }
}

/**
 * The order of these entries sets the order of the bottom bar. The set of routes listed here also
 * decides whether the bar is shown at all (see the check in the bottom bar).
 */
private val tabs = listOf(
    Triple(Screen.Home, "Home", Icons.Filled.Home),
    Triple(Screen.MyContests, "My Contests", Icons.Filled.EmojiEvents),
    Triple(Screen.Offers, "Offers", Icons.Filled.LocalOffer),
    Triple(Screen.Wallet, "Wallet", Icons.Filled.AccountBalanceWallet),
    Triple(Screen.Profile, "Profile", Icons.Filled.Person),
)

/**
 * The NavHost, the bottom bar and the token collector all share one nav controller and one
 * AppViewModel. Screens never navigate on their own; they only receive the lambdas built here.
 */
@Composable
private fun CymeRoApp(viewModel: AppViewModel) {
    val nav = rememberNavController()
    val context = LocalContext.current
    // remember computes the start route once, from the token held at first composition. Later
    // sign-in or sign-out changes are handled by the collector below, not by changing the start
    // destination.
    val start = remember { if (viewModel.token.value.isEmpty()) Screen.SignIn.route else Screen.Home.route }
    // Keyed on Unit, this collector starts once for the life of the composition. drop(1) skips the
    // first token collected, which start already reflects, so launching the app does not navigate
    // a second time.
    LaunchedEffect(Unit) {
        // Signing in opens Home and a logout opens Sign in, each as the only entry.
        viewModel.token.drop(1).collect { token ->
            nav.navigate(if (token.isEmpty()) Screen.SignIn.route else Screen.Home.route) {
                // The graph's id sits beneath every destination. Popping it inclusive empties the
                // whole stack before the new route is pushed, so Back cannot return to the other
                // side of the sign-in boundary.
                popUpTo(nav.graph.id) { inclusive = true }
            }
        }
    }
    // This is observed as state, so the bottom bar recomposes each time the current destination
    // changes.
    val route by nav.currentBackStackEntryAsState()
    // Popping to Home without inclusive keeps Home under the new tab, and launchSingleTop stops a
    // repeat tap from stacking a copy. For example, Home → Wallet → Offers leaves the stack as
    // Home, Offers.
    val openTab = { tab: String -> nav.navigate(tab) { popUpTo(Screen.Home.route); launchSingleTop = true } }
    // createRoute fills the path argument. For example, "support" becomes "page/support", which
    // the Page route matches and reads back as its kind.
    val openPage = { kind: String -> nav.navigate(Screen.Page.createRoute(kind)) }
    // An id of "42" gives "match/42", and the MatchDetail destination reads it back as matchId.
    val openMatch = { id: String -> nav.navigate(Screen.MatchDetail.createRoute(id)) }
    val openJoin = { id: String -> nav.navigate(Screen.Join.createRoute(id)) }
    // popBackStack returns a Boolean. The trailing Unit makes this a () -> Unit, which is the type
    // the screens take for back.
    val back = { nav.popBackStack(); Unit }
    // Each of these is built once per composition, holding the view model and the nav controller.
    // Each is invoked in the graph below with the composable scope and the back stack entry.
    val announcements = remember { AnnouncementsComposable(viewModel, nav) }
    val games = remember { GamesComposable(viewModel, nav) }
    val hubGames = remember { HubGamesComposable(viewModel, nav) }
    // The offers page gets two callbacks: one that switches to the Wallet tab the same way a
    // bottom-bar tap does, and one that opens the support text page.
    val offers = remember { OffersComposable(viewModel, context, { openTab(Screen.Wallet.route) }, { openPage("support") }) }
    Scaffold(bottomBar = {
        val current = route?.destination?.route
        if (tabs.any { it.first.route == current }) NavigationBar {
            // The positional arguments are selected, onClick and icon. The item is selected when
            // its route equals the current one.
            tabs.forEach { (screen, label, icon) ->
                NavigationBarItem(current == screen.route, { openTab(screen.route) }, { Icon(icon, null) }, label = { Text(label) })
            }
        }
    }) { padding ->
        NavHost(nav, start, Modifier.padding(padding)) {
            composable(Screen.SignIn.route) { SignInScreen(viewModel) }
            composable(Screen.Home.route) {
                HomeScreen(
                    viewModel,
                    { url -> context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri())) },
                    { nav.navigate(Screen.Announcements.route) },
                    { hubId -> nav.navigate(Screen.HubGames.createRoute(hubId)) },
                    { nav.navigate(Screen.Games.route) }
                )
            }
            composable(Screen.MyContests.route) { MyContestsScreen(viewModel, openMatch, openJoin) }
            composable(Screen.Offers.route) { offers(this, it) }
            composable(Screen.Wallet.route) { WalletScreen(viewModel) }
            composable(Screen.Profile.route) { ProfileScreen(viewModel, openPage) }
            composable(Screen.Announcements.route) { announcements(this, it) }
            composable(Screen.Games.route) { games(this, it) }
            composable(Screen.HubGames.route) { hubGames(this, it) }
            composable(Screen.Matches.route) {
                // A missing argument becomes an empty string rather than null. The screen then
                // starts a load with that empty id.
                MatchesScreen(viewModel, it.arguments?.getString("gameId").orEmpty(), back, openMatch, openJoin)
            }
            // The detail and join routes share one screen and differ only in the join flag: false
            // here, true on the Join route.
            composable(Screen.MatchDetail.route) { MatchScreen(viewModel, it.arguments?.getString("matchId").orEmpty(), false, back) }
            composable(Screen.Join.route) { MatchScreen(viewModel, it.arguments?.getString("matchId").orEmpty(), true, back) }
            // The kind values come from openPage, which is fed by the profile menu and the offers
            // support button.
            composable(Screen.Page.route) { TextPageScreen(viewModel, it.arguments?.getString("kind").orEmpty(), back) }
        }
    }
}
