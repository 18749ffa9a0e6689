/*
 * Renders the match at a given index as a MatchCard whose tap and join handlers come from helper
 * builders. The handlers are cached with remember, so recomposition reuses them until the match or
 * a callback changes.
 */
package com.cymero.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cymero.app.data.model.Match
import com.cymero.app.ui.components.MatchCard

internal class MatchDetailJoinItem(
    private val items: List<Match>,
    private val onNavigateToMatchDetail: (String) -> Unit,
    private val onNavigateToJoin: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this throws IndexOutOfBoundsException.
        val match = items[index]
        val onClick = remember(onNavigateToMatchDetail, match) {
            matchDetailAction(onNavigateToMatchDetail, match)
        }
        val onJoin  = remember(match, onNavigateToMatchDetail, onNavigateToJoin) {
            joinAction(match, onNavigateToMatchDetail, onNavigateToJoin)
        }
        MatchCard(match = match, onClick = onClick, onJoin = onJoin)
    }
}
