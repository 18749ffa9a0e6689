/*
 * The app's screens: Sign in, Home, announcements, games, matches, a match's detail and join form,
 * my contests, offers, wallet, profile and its text page, and the small pieces they share.
 */
package com.cymero.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cymero.app.LifecycleObserverDisposable
import com.cymero.app.data.model.Match
import com.cymero.app.data.model.MatchStatus
import com.cymero.app.ui.components.MatchCard
import com.cymero.app.payment.PaymentWebViewActivity
import com.cymero.app.ui.theme.Orange600
import com.cymero.app.ui.viewmodel.AppViewModel

/**
 * The returned lambda captures the match. Each list row can therefore get its own callback, and
 * the id is read only when the row is clicked.
 */
internal fun matchDetailAction(onNavigateToMatchDetail: (String) -> Unit, match: Match): () -> Unit =
    { onNavigateToMatchDetail(match.id) }

// A match already joined opens its detail; any other opens the join screen.
internal fun joinAction(match: Match, onNavigateToMatchDetail: (String) -> Unit, onNavigateToJoin: (String) -> Unit): () -> Unit =
    { if (match.isJoined) onNavigateToMatchDetail(match.id) else onNavigateToJoin(match.id) }

/**
 * This has the same shape as matchDetailAction. It sends the match's id string to whichever result
 * route the caller supplies.
 */
internal fun resultAction(onNavigateToMatchResult: (String) -> Unit, match: Match): () -> Unit =
    { onNavigateToMatchResult(match.id) }

/**
 * clickable is applied before padding, so the touch area and ripple cover the padded space as well
 * as the content.
 */
@Composable
internal fun ProfileMenuItem(icon: ImageVector, title: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icons are decorative, with a null content description. The title text carries the
        // meaning.
        Icon(icon, contentDescription = null, tint = Orange600)
        Spacer(Modifier.width(16.dp))
        Text(title, Modifier.weight(1f))
        Icon(Icons.Filled.ChevronRight, contentDescription = null)
    }
}

/**
 * The back arrow appears only when onBack is given. Tab screens pass none, so they show a bare
 * title.
 */
@Composable
internal fun TitleBar(title: String, onBack: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        }
        Text(title, Modifier.padding(8.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}

/**
 * then adds clickable only when onClick is given. Cards without an action get no ripple and no
 * click semantics.
 */
@Composable
internal fun InfoCard(title: String, text: String = "", onClick: (() -> Unit)? = null) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            if (text.isNotBlank()) Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * The fields live in remember, not rememberSaveable, so they reset on configuration changes. This
 * screen never navigates: leaving it happens through the token collector in MainActivity.
 */
@Composable
fun SignInScreen(viewModel: AppViewModel) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
        Text("CymeRo", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
        // error is cleared before each attempt. The callback writes whatever message login
        // reports, which for a refused call is the server's "message".
        Button({ error = ""; viewModel.login(email, password) { error = it } }, Modifier.fillMaxWidth()) { Text("Sign in") }
    }
}

@Composable
fun HomeScreen(
    viewModel: AppViewModel,
    onOpenLink: (String) -> Unit,
    onOpenAnnouncements: () -> Unit,
    onHubClick: (String) -> Unit,
    onAllGames: () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so the observer is re-registered if the owner
    // changes. The value on the last line is what the effect hands back for disposal.
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to an already resumed lifecycle replays events up to ON_RESUME. Home
        // therefore refreshes on first show and again each time the activity resumes, for example
        // after returning from the payment activity.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshHome()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val user by viewModel.currentUser.collectAsState()
    val wallet by viewModel.wallet.collectAsState()
    val banners by viewModel.homeBanners.collectAsState()
    val announcements by viewModel.announcements.collectAsState()
    val hubs by viewModel.gameHubs.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // With no user loaded yet, the title reads "Hi " with an empty name.
        TitleBar("Hi ${user?.name.orEmpty()}")
        Text("Balance ₹${wallet.balance}", Modifier.padding(horizontal = 16.dp))
        if (banners.isNotEmpty()) {
            // The page-count lambda reads banners.size each time, so the pager follows the list if
            // it grows or shrinks.
            val pagerState = rememberPagerState { banners.size }
            val slider = HomeBannerSliderPage(banners, onOpenLink)
            HorizontalPager(pagerState, Modifier.fillMaxWidth().height(160.dp).padding(16.dp).background(MaterialTheme.colorScheme.surfaceVariant)) { page ->
                with(slider) { Content(page) }
            }
        }
        // Home shows only the first announcement. Tapping it opens the full list.
        announcements.firstOrNull()?.let {
            Box(Modifier.clickable(onClick = onOpenAnnouncements)) { HomeScreenAnnouncementRow(it).Content() }
        }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Game Hubs", Modifier.weight(1f), fontWeight = FontWeight.Bold)
            TextButton(onAllGames) { Text("All games") }
        }
        // The trailing lambda is the card's onClick, so each hub card opens its own hub's games.
        hubs.forEach { hub -> InfoCard(hub.name) { onHubClick(hub.id) } }
    }
}

/**
 * This screen starts no load. It shows whatever announcements the view model already holds.
 */
@Composable
fun AnnouncementsScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val announcements by viewModel.announcements.collectAsState()
    Column {
        TitleBar("Announcements", onBack)
        LazyColumn { items(announcements) { InfoCard(it.title, it.message) } }
    }
}

/**
 * A null hubId loads every game. With no back button, the title is "All games".
 */
@Composable
fun GamesScreen(viewModel: AppViewModel, onGameClick: (String) -> Unit) = GameList(viewModel, null, null, onGameClick)

@Composable
fun HubGamesScreen(viewModel: AppViewModel, hubId: String, onBack: () -> Unit, onGameClick: (String) -> Unit) =
    GameList(viewModel, hubId, onBack, onGameClick)

/**
 * Both game screens share this body. The hub id chooses between the full list and one hub's games.
 */
@Composable
private fun GameList(viewModel: AppViewModel, hubId: String?, onBack: (() -> Unit)?, onGameClick: (String) -> Unit) {
    // Keyed on hubId, the load runs when the screen enters composition and again if the id
    // changes.
    LaunchedEffect(hubId) { viewModel.loadGames(hubId) }
    val games by viewModel.games.collectAsState()
    val hubs by viewModel.gameHubs.collectAsState()
    Column {
        // A null hubId matches no hub, and so does an id missing from the loaded hubs. In both
        // cases the title falls back to "All games".
        TitleBar(hubs.firstOrNull { it.id == hubId }?.name ?: "All games", onBack)
        LazyColumn { items(games) { game -> InfoCard(game.name) { onGameClick(game.id) } } }
    }
}

@Composable
fun MatchesScreen(
    viewModel: AppViewModel,
    gameId: String,
    onBack: () -> Unit,
    onNavigateToMatchDetail: (String) -> Unit,
    onNavigateToJoin: (String) -> Unit,
) {
    LaunchedEffect(gameId) { viewModel.loadMatches(gameId) }
    // The list itself, not its state, so that the lazy list counts the list that the item holds.
    val matches = viewModel.matches.collectAsState().value
    val item = MatchDetailJoinItem(matches, onNavigateToMatchDetail, onNavigateToJoin)
    Column {
        // The title uses the first match's game name. An empty list shows "Matches".
        TitleBar(matches.firstOrNull()?.gameName ?: "Matches", onBack)
        // Items are counted by index. The builder receives each index along with the lazy item
        // scope.
        LazyColumn { items(matches.size) { item(this, it) } }
    }
}

// The match's detail (also its result); with join set and the match not joined, the join form.
@Composable
fun MatchScreen(viewModel: AppViewModel, matchId: String, join: Boolean, onBack: () -> Unit) {
    // Both lists are collected, so the screen recomposes when either one changes.
    val matches by viewModel.matches.collectAsState()
    val contests by viewModel.myContests.collectAsState()
    // The match is looked up in the loaded game matches first, then in the user's contests. If
    // neither list holds the id, nothing is drawn until a later update adds it.
    val match = (matches + contests).firstOrNull { it.id == matchId } ?: return
    // remember has no key, so the name starts as the match's saved in-game name. Later updates to
    // the match do not overwrite what the user has typed.
    var name by remember { mutableStateOf(match.myInGameName) }
    var error by remember { mutableStateOf("") }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBar(match.eventName.ifBlank { match.gameName }, onBack)
        MatchCard(match, {}, showResults = true)
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text("Status: ${match.status.name} · ${match.joinedPlayers}/${match.totalPlayers} joined")
            if (match.isJoined) {
                Text("Joined as ${match.myInGameName}")
                Text("Room ID: ${match.roomId}")
                Text("Room password: ${match.roomPassword}")
            } else if (join) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("In-game name") }, singleLine = true)
                if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
                // A null result means the join succeeded and the screen goes back. Any other value
                // is shown as the error under the field.
                Button({ viewModel.joinMatch(match, name) { if (it == null) onBack() else error = it } }) {
                    Text("Join for ₹${match.entryFee}")
                }
            }
            // Sections with blank text are dropped. Rules always comes before Prize distribution.
            listOf("Rules" to match.rulesText, "Prize distribution" to match.prizeDistribution)
                .filter { it.second.isNotBlank() }
                .forEach { (title, text) -> Text(title, fontWeight = FontWeight.Bold); Text(text) }
        }
    }
}

@Composable
fun MyContestsScreen(viewModel: AppViewModel, onNavigateToMatchDetail: (String) -> Unit, onNavigateToJoin: (String) -> Unit) {
    val contests by viewModel.myContests.collectAsState()
    // partition keeps the original order within each group. Completed matches form a results
    // section listed after all the others.
    val (completed, others) = contests.partition { it.status == MatchStatus.COMPLETED }
    val item = MatchDetailJoinItem(others, onNavigateToMatchDetail, onNavigateToJoin)
    val resultItem = MatchResultItem(completed, onNavigateToMatchDetail)
    Column {
        TitleBar("My Contests")
        LazyColumn {
            // Each non-completed row shows its status text above its card. The same index selects
            // the match and the item.
            items(others.size) {
                MyContestStatusText(others[it]).Content()
                item(this, it)
            }
            // These items follow every non-completed row, so results always sit at the bottom of
            // the list.
            items(completed.size) { resultItem(this, it) }
        }
    }
}

@Composable
fun OffersScreen(viewModel: AppViewModel, onOpenLink: (String) -> Unit, onNavigateWalletTab: () -> Unit, onOpenSupport: () -> Unit) {
    // Keyed on Unit, offers reload each time this screen enters composition, such as on every
    // visit to the tab.
    LaunchedEffect(Unit) { viewModel.loadOffers() }
    val offers by viewModel.offers.collectAsState()
    Column {
        TitleBar("Offers")
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onNavigateWalletTab) { Text("Add money") }
            OutlinedButton(onOpenSupport) { Text("Support") }
        }
        LazyColumn { items(offers) { offer -> InfoCard(offer.title, offer.description) { onOpenLink(offer.linkUrl) } } }
    }
}

@Composable
fun WalletScreen(viewModel: AppViewModel) {
    val wallet by viewModel.wallet.collectAsState()
    val context = LocalContext.current
    var amount by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // The launcher is registered with the composition. When the payment activity returns without
    // data, the status counts as cancelled. The home refresh runs after every return, whatever the
    // status.
    val payment = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val status = result.data?.getStringExtra(PaymentWebViewActivity.EXTRA_STATUS) ?: PaymentWebViewActivity.STATUS_CANCELLED
        viewModel.showAppToast("Payment $status")
        viewModel.refreshHome()
    }
    Column {
        TitleBar("Wallet")
        InfoCard("Balance ₹${wallet.balance}", "Winnings ₹${wallet.winnings}")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Amount") }, singleLine = true)
            if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
            Button({
                // "250" parses to 250.0 and goes ahead. "", "abc" and "-10" all fail the check and
                // show the error instead of creating an order.
                val value = amount.toDoubleOrNull() ?: 0.0
                error = if (value > 0) "" else "Enter an amount above zero"
                // The order callback launches the payment activity with the order's payment URL
                // and order id. Its result comes back to the launcher above.
                if (value > 0) viewModel.createPaymentOrder(value) {
                    payment.launch(PaymentWebViewActivity.intent(context, it.paymentUrl, it.orderId))
                }
            }) { Text("Add money") }
        }
    }
}

@Composable
fun ProfileScreen(viewModel: AppViewModel, onOpenPage: (String) -> Unit) {
    // App info is requested each time the profile enters composition.
    LaunchedEffect(Unit) { viewModel.loadAppInfo() }
    val user by viewModel.currentUser.collectAsState()
    // appInfo is kept as a State object, not delegated, so the derived state below can read it.
    val appInfo = viewModel.appInfo.collectAsState()
    // Readers of developer recompose only when the developer value changes, not on every app info
    // update.
    val developer = remember { derivedStateOf { appInfo.value.developer } }
    Column {
        TitleBar(user?.name ?: "Profile")
        // The five page kinds passed here are the ones TextPageScreen recognises.
        ProfileMenuColumn(
            { onOpenPage("profile") },
            { onOpenPage("privacy") },
            { onOpenPage("terms") },
            { onOpenPage("support") },
            { onOpenPage("developer") },
            developer
        )
    }
}

@Composable
fun TextPageScreen(viewModel: AppViewModel, kind: String, onBack: () -> Unit) {
    LaunchedEffect(Unit) { viewModel.loadAppInfo() }
    val info by viewModel.appInfo.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // The profile page is built from the current user and is empty if none is loaded. "developer",
    // and any kind not listed, show the developer name and details.
    val (title, text) = when (kind) {
        "profile" -> "My Profile" to user?.let { "Name: ${it.name}\nEmail: ${it.email}\nPhone: ${it.phone}" }.orEmpty()
        "privacy" -> "Privacy Policy" to info.privacyPolicy
        "terms" -> "Terms & Conditions" to info.terms
        "support" -> "Customer Support" to info.support
        else -> "App Developer" to "${info.developer.name}\n${info.developer.details}"
    }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBar(title, onBack)
        Text(text, Modifier.padding(16.dp))
    }
}
