/*
 * Builds the same card as MatchDetailJoinItem: the match at the given index is drawn as a
 * MatchCard. Its tap and join handlers come from helper builders, and remember keeps them across
 * recompositions until the match or a callback changes.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cymero.app.data.model.Match
import com.cymero.app.ui.components.MatchCard

private class MatchDetailJoinItemB(
    private val items: List<Match>,
    private val onNavigateToMatchDetail: (String) -> Unit,
    private val onNavigateToJoin: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val match = items[index]
        val onClick = remember(onNavigateToMatchDetail, match) {
            matchDetailAction(onNavigateToMatchDetail, match)
        }
        // Keyed on both callbacks, since joinAction receives each of them.
        val onJoin  = remember(match, onNavigateToMatchDetail, onNavigateToJoin) {
            joinAction(match, onNavigateToMatchDetail, onNavigateToJoin)
        }
        MatchCard(match = match, onClick = onClick, onJoin = onJoin)
    }
}
