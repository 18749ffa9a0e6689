/*
 * Games (all, or one hub's), a game's matches, one match's detail with its join form while it
 * isn't joined, and the player's contests.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cymero.app.data.model.MatchStatus
import com.cymero.app.ui.viewmodel.AppViewModel

@Composable
fun GamesScreen(viewModel: AppViewModel, onGameClick: (String) -> Unit) = GameList(viewModel, null, null, onGameClick)

@Composable
fun HubGamesScreen(viewModel: AppViewModel, hubId: String, onBack: () -> Unit, onGameClick: (String) -> Unit) =
    GameList(viewModel, hubId, onBack, onGameClick)

@Composable
private fun GameList(viewModel: AppViewModel, hubId: String?, onBack: (() -> Unit)?, onGameClick: (String) -> Unit) {
    LaunchedEffect(hubId) { viewModel.loadGames(hubId) }
    val games by viewModel.games.collectAsState()
    val hubs by viewModel.gameHubs.collectAsState()
    Column {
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
    val matches by viewModel.matches.collectAsState()
    val item = MatchDetailJoinItem(matches, onNavigateToMatchDetail, onNavigateToJoin)
    Column {
        TitleBar(matches.firstOrNull()?.gameName ?: "Matches", onBack)
        LazyColumn { items(matches.size) { item(this, it) } }
    }
}

// The match's detail (also its result); with join set and the match not joined, the join form.
@Composable
fun MatchScreen(viewModel: AppViewModel, matchId: String, join: Boolean, onBack: () -> Unit) {
    val matches by viewModel.matches.collectAsState()
    val contests by viewModel.myContests.collectAsState()
    val match = (matches + contests).firstOrNull { it.id == matchId } ?: return
    var name by remember { mutableStateOf(match.myInGameName) }
    var error by remember { mutableStateOf("") }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBar(match.eventName.ifBlank { match.gameName }, onBack)
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text("${match.gameName} · ${match.status.name} · ${match.matchSchedule}")
            Text("${match.matchMode} · ${match.matchType} · ${match.versionType} · Map ${match.mapType}")
            Text("Prize ₹${match.winPrize} · Per kill ₹${match.perKillPrize} · Entry ₹${match.entryFee}")
            Text("${match.joinedPlayers}/${match.totalPlayers} joined")
            if (match.isJoined) {
                Text("Joined as ${match.myInGameName}")
                Text("Room ID: ${match.roomId}")
                Text("Room password: ${match.roomPassword}")
            } else if (join) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("In-game name") }, singleLine = true)
                if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
                Button({ viewModel.joinMatch(match, name) { if (it == null) onBack() else error = it } }) {
                    Text("Join for ₹${match.entryFee}")
                }
            }
            listOf("Rules" to match.rulesText, "Prize distribution" to match.prizeDistribution, "Result" to match.resultNote)
                .filter { it.second.isNotBlank() }
                .forEach { (title, text) -> Text(title, fontWeight = FontWeight.Bold); Text(text) }
            if (match.participants.isNotEmpty()) Text("Participants", fontWeight = FontWeight.Bold)
            match.participants.forEach { Text("#${it.slot} ${it.inGameName} · ${it.kills} kills · ₹${it.winnings}") }
        }
    }
}

@Composable
fun MyContestsScreen(viewModel: AppViewModel, onNavigateToMatchDetail: (String) -> Unit, onNavigateToJoin: (String) -> Unit) {
    val contests by viewModel.myContests.collectAsState()
    val (completed, others) = contests.partition { it.status == MatchStatus.COMPLETED }
    val item = MatchDetailJoinItem(others, onNavigateToMatchDetail, onNavigateToJoin)
    val resultItem = MatchResultItem(completed, onNavigateToMatchDetail)
    Column {
        TitleBar("My Contests")
        LazyColumn {
            items(others.size) {
                MyContestStatusText(others[it]).Content()
                item(this, it)
            }
            items(completed.size) { resultItem(this, it) }
        }
    }
}
