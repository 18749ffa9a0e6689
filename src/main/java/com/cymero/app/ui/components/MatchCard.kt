/*
 * One match as a card with a Join button, or, when showResults is set, with its results.
 */
package com.cymero.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cymero.app.data.model.Match

/**
 * The whole card runs onClick, while the Join button runs onJoin separately. With showResults set,
 * the join row is replaced by the result note and the participant list.
 */
@Composable
fun MatchCard(match: Match, onClick: () -> Unit, onJoin: () -> Unit = {}, showResults: Boolean = false) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Text("${match.gameName} · ${match.eventName}", fontWeight = FontWeight.Bold)
            Text(match.matchSchedule, style = MaterialTheme.typography.bodySmall)
            Text("${match.matchMode} · ${match.matchType} · ${match.versionType} · ${match.mapType}")
            Text("Prize ₹${match.winPrize} · Per kill ₹${match.perKillPrize} · Entry ₹${match.entryFee}")
            if (showResults) {
                // A blank note is skipped, so a match without results shows only its participants.
                if (match.resultNote.isNotBlank()) Text(match.resultNote)
                // Participants appear in list order, not sorted by slot. Winnings print as a
                // Double, so 25.0 shows as "₹25.0".
                match.participants.forEach { Text("#${it.slot} ${it.inGameName}: ${it.kills} kills, ₹${it.winnings}") }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${match.joinedPlayers}/${match.totalPlayers} joined", Modifier.weight(1f))
                    // Only the label depends on isJoined; onJoin runs in both cases. The caller
                    // decides where a joined match goes.
                    Button(onClick = onJoin) { Text(if (match.isJoined) "Joined" else "Join") }
                }
            }
        }
    }
}
