/*
 * Small pieces that several screens share: the click actions that the match items remember, a
 * profile menu row, a title bar with a back arrow, and a plain clickable card.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cymero.app.data.model.Match
import com.cymero.app.ui.theme.orange600

internal fun matchDetailAction(onNavigateToMatchDetail: (String) -> Unit, match: Match): () -> Unit =
    { onNavigateToMatchDetail(match.id) }

// A match already joined opens its detail; any other opens the join screen.
internal fun joinAction(match: Match, onNavigateToMatchDetail: (String) -> Unit, onNavigateToJoin: (String) -> Unit): () -> Unit =
    { if (match.isJoined) onNavigateToMatchDetail(match.id) else onNavigateToJoin(match.id) }

internal fun resultAction(onNavigateToMatchResult: (String) -> Unit, match: Match): () -> Unit =
    { onNavigateToMatchResult(match.id) }

@Composable
internal fun ProfileMenuItem(icon: ImageVector, title: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = orange600)
        Spacer(Modifier.width(16.dp))
        Text(title, Modifier.weight(1f))
        Icon(Icons.Filled.ChevronRight, contentDescription = null)
    }
}

@Composable
internal fun TitleBar(title: String, onBack: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        }
        Text(title, Modifier.padding(8.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}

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
